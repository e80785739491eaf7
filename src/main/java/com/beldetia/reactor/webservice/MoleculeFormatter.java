package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;

/**
 * Callers keep the returned molecule, which may or may not be the argument itself.
 */
public interface MoleculeFormatter {
    
    /**
     * Formats the single molecule.
     * @param molecule to format
     * @return the formatted molecule.
     */
    Molecule format(Molecule molecule);
}
