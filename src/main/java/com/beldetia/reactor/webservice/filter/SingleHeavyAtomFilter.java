package com.beldetia.reactor.webservice.filter;

import beldetia.struc.Molecule;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Filters out molecules having less than {@value #MINIMAL_REASONABLE_SIZE} heavy atoms.
 */
public final class SingleHeavyAtomFilter implements MoleculeFilter {

  /**
   * The minimal size we accept to a molecule to be considered "reasonable" in order to be output.
   */
  public static final int MINIMAL_REASONABLE_SIZE = 2;
  
  /**
   * Checks if the given molecule is to be accepted as a "reasonable" molecule.
   * @param molecule Molecule to test.
   * @return <code>true</code> if the molecule is reasonable, <code>false</code> 
   *         otherwise.
   */
  public static boolean accept(final Molecule molecule) {
    // Heavy atoms are all atoms minus explicit hydrogens. Methane drawn with four explicit
    // hydrogens gives 5 - 4 = 1, below 2, so it is rejected.
    return (molecule.getAtomCount() - molecule.getExplicitHcount()) >= MINIMAL_REASONABLE_SIZE;
  }
  
  @Override
  public List<Molecule> accept(final Molecule... product) {
    // Kept molecules stay in input order in a new list.
    List<Molecule> accepted = Lists.newArrayList();
    for (Molecule molecule : product) {
      if (accept(molecule)) {
        accepted.add(molecule);
      }
    }
    return accepted;
  }
  
}
