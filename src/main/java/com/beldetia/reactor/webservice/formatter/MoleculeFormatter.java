package com.beldetia.reactor.webservice.formatter;

import beldetia.struc.Molecule;

/**
 * Formatter for molecules.
 *
 */
public interface MoleculeFormatter {

  /**
   * Formats a molecule.
   * @param molecule Molecule to format.
   * @return Formatted molecule.
   */
  Molecule format(final Molecule molecule);
  
}
