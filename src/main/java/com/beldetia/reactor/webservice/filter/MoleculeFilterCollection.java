package com.beldetia.reactor.webservice.filter;

import beldetia.struc.Molecule;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * Applies a collection of {@link MoleculeFilter}s.
 *
 */
public class MoleculeFilterCollection implements MoleculeFilter {

  private final List<MoleculeFilter> filters = Lists.newArrayList();
  
  /**
   * Adds the given filters to the collection of {@link MoleculeFilter}s.
   * @param newFilters New filters to add.
   */
  public void addFilter(MoleculeFilter... newFilters) {
    for (MoleculeFilter filter : newFilters) {
      filters.add(filter);
    }
  }
  
  @Override
  public List<Molecule> accept(final Molecule... product) {
    // Filters receive a copy, never the caller's array. With no filters, every input molecule
    // comes back.
    Molecule[] stillAccepted = new Molecule[product.length];
    System.arraycopy(product, 0, stillAccepted, 0, product.length);
    // Filters run in the order they were added, and each sees only what the previous ones kept.
    for (MoleculeFilter filter : filters) {
      stillAccepted = filter.accept(stillAccepted).toArray(new Molecule[0]);
    }
    // The returned list is fixed-size and backed by the last array.
    return Arrays.asList(stillAccepted);
  }
}
