/*
 * Removes the molecules at configured 1-based positions from a product array and returns the rest
 * as a new list. The constructor turns the positions into a sorted array of 0-based indices once,
 * and accept removes from the largest index down.
 */
package com.beldetia.reactor.webservice.filter;

import beldetia.struc.Molecule;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters out the by products from a reaction.
 *
 */
public class ByProductFilter implements MoleculeFilter {

  private static final Logger LOG = LoggerFactory.getLogger(ByProductFilter.class);
  
  private final int[] byProductIndices;
  
  public ByProductFilter(final List<Integer> byProducts) {
    byProductIndices = convertToIntArray(byProducts);
  }
  
  private static int[] convertToIntArray(List<Integer> byProducts) {
    if (byProducts == null) {
      return new int[0];
    }
    int[] indices = new int[byProducts.size()];
    for (int i = 0; i < indices.length; i++) {
      try {
        // Position 1 becomes index 0; a position of 0 becomes -1, which accept skips.
        indices[i] = byProducts.get(i) - 1;
      } catch (NumberFormatException e) {
        indices[i] = -1;
        LOG.warn(byProducts + " cannot be parsed as byProduct property.", e);
      }
    }
    Arrays.sort(indices);
    return indices;
  }
  
  @Override
  public List<Molecule> accept(final Molecule... product) {
    List<Molecule> mainProducts = Lists.newArrayList(Arrays.asList(product));
    // With indices [0, 2] on [A, B, C], removing 2 and then 0 leaves [B]; going upward would shift
    // C to index 1 and remove the wrong molecule.
    for (int i = byProductIndices.length-1; i >= 0; i--) {
      // Negative indices and indices at or past the current list size are ignored rather than
      // throwing.
      if (byProductIndices[i] > -1 && mainProducts.size() > byProductIndices[i]) {
        mainProducts.remove(byProductIndices[i]);
      }
    }
    return mainProducts;
  }
  
}
