package com.beldetia.reactor.webservice.filter;

import beldetia.struc.Molecule;

import java.util.List;

/**
 * A generic filter for molecules.
 */
public interface MoleculeFilter {

  /**
   * Filters the given molecules.
   * @param product Molecules to filter.
   * @return Molecules that conform to the filter criteria
   */
  List<Molecule> accept(final Molecule... product);
}
