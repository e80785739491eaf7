/*
 * Colors and aligns the part of a molecule matched by a stored query through HitDisplayTool, and
 * otherwise returns the molecule unchanged. By default coloring is on and the alignment mode is
 * DEFAULT_HIT_ALIGNMENT_MODE. format passes the stored query to colorAndAlignHit, which subclasses
 * can also call with a query of their own.
 */
package com.beldetia.reactor.webservice.formatter;

import beldetia.enumeration.supergraph.SupergraphException;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.HitDisplayTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Colors the substructure hit of a molecule
 * @see HitDisplayTool
 */
public class HitColoringAndAlignmentFormatter implements MoleculeFormatter {

  private static final Logger LOG = LoggerFactory.getLogger(HitColoringAndAlignmentFormatter.class);
  
  private static final String HIT_COLORING_FAILURE_ERROR_MESSAGE 
      = "Failure during hit coloring and alignment.";
  
  private static final int DEFAULT_HIT_ALIGNMENT_MODE = 2;

  private Molecule substructure;
  
  private HitColoringAndAlignmentOptions formatterOptions;
  
  /**
   * Uses options with coloring enabled and the default alignment mode.
   */
  public HitColoringAndAlignmentFormatter(final Molecule substructure) {
    this(substructure, getDefaultHitColoringAndAlignmentOptions());
  }
  
  public HitColoringAndAlignmentFormatter(final Molecule substructure, 
                                          final HitColoringAndAlignmentOptions formatterOptions) {
    this.substructure = substructure;
    this.formatterOptions = formatterOptions;
  }
  
  protected Molecule getSubstructure() {
    return substructure;
  }

  protected HitColoringAndAlignmentOptions getFormatterOptions() {
    return formatterOptions;
  }  
  
  private static HitColoringAndAlignmentOptions getDefaultHitColoringAndAlignmentOptions() {
    HitColoringAndAlignmentOptions options = new HitColoringAndAlignmentOptions();
    options.setColoringEnabled(true);
    options.setAlignmentMode(DEFAULT_HIT_ALIGNMENT_MODE);
    return options;
  }
  
  @Override
  public Molecule format(final Molecule molecule) {
    return colorAndAlignHit(molecule, getSubstructure());
  }
  
  /**
   * Shared entry point for subclasses, which may pass a query other than the stored substructure.
   */
  protected Molecule colorAndAlignHit(final Molecule target, final Molecule query) {
    MolSearchOptions searchOptions = new MolSearchOptions(2);
    HitDisplayTool hdt = new HitDisplayTool(formatterOptions, searchOptions, query);
    // A missing or empty query means there is nothing to highlight, so the target is returned as
    // given.
    if (query == null || query.isEmpty()) {
      return target;
    }
    Molecule formattedMolecule = null;
    try {
      formattedMolecule = hdt.getHit(target);
    } catch (SearchException | SupergraphException e) {
      LOG.error(HIT_COLORING_FAILURE_ERROR_MESSAGE, e);
    }
    // A search failure and a null result from getHit both fall back to the unformatted target.
    return formattedMolecule == null ? target : formattedMolecule;
  }

}
