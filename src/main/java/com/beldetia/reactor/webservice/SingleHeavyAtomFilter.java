package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts the molecules that have at least two heavy atoms.
 * 
 */
public final class SingleHeavyAtomFilter implements MoleculeFilter {

	/**
	 * Minimum number of non-hydrogen atoms a molecule needs to be kept.
	 */
	public static final int MINIMAL_REASONABLE_SIZE = 2;

        /**
         *
         * @param molecule
         * @return true if the molecule should be accepted
         */
	public static boolean accept(Molecule molecule) {
		// Counts heavy atoms as all atoms minus explicit hydrogens. Methanol with explicit
		// hydrogens gives 6 − 4 = 2 and is kept; water gives 3 − 2 = 1 and is dropped.
		return molecule.getAtomCount() - molecule.getExplicitHcount() >= MINIMAL_REASONABLE_SIZE;
	}

	@Override
	public List<Molecule> accept(Molecule... product) {
		// Keeps input order; an empty input gives an empty list.
		List<Molecule> accepted = new ArrayList<Molecule>();
		for (Molecule molecule : product) {
			if (accept(molecule)) {
				accepted.add(molecule);
			}
		}
		return accepted;
	}
}
