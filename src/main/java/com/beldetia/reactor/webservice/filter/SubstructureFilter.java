/*
 * Keeps only the molecules that contain a given query substructure, or all of them when no query
 * is set. The query is aromatized once in the constructor, and each call builds a searcher that is
 * run against each product in turn.
 */
package com.beldetia.reactor.webservice.filter;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters out molecules not matching the given substructure.
 *
 */
public class SubstructureFilter implements MoleculeFilter {

  private static final Logger LOG = LoggerFactory.getLogger(SubstructureFilter.class);

  private final Molecule substructure;
  
  public SubstructureFilter(final Molecule substructure) {
    if (substructure != null) {
      // Aromatizes the caller's molecule instance itself before storing it as the query.
      substructure.aromatize(2);
    }
    this.substructure = substructure;
  }
  
  @Override
  public List<Molecule> accept(final Molecule... product) {
    List<Molecule> accepted = Lists.newArrayList();
    // A null or empty query filters nothing, and every input molecule is kept in order.
    if (substructure == null || substructure.isEmpty()) {
      accepted.addAll(Arrays.asList(product));
    } else {
      SimpleSearcher search = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
      search.setQuery(substructure);
      for (Molecule molecule : product) {
        search.setTarget(molecule);
        try {
          // A single hit is enough to keep the molecule.
          if (search.findNextHit() != null) {
            accepted.add(molecule);
          }
        } catch (SearchException e) {
          // A molecule whose search fails is logged and dropped, not kept.
          LOG.error("Failure during substructure filtering.", e);
        }
      }
    }
    return accepted;
  }

}
