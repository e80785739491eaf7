/*
 * Extends the hit formatter to reactions. Plain molecules take the parent path, while a reaction
 * target is matched against a query reaction whose reactant side holds the substructure.
 */
package com.beldetia.reactor.webservice.formatter;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.HitColoringAndAlignmentOptions;

/**
 * Colors and aligns the substructure hit of a reaction molecule.
 *
 */
public class ReactionHitColoringAndAlignmentFormatter extends HitColoringAndAlignmentFormatter {

  public ReactionHitColoringAndAlignmentFormatter(final Molecule substructure) {
    super(substructure);
  }
  
  public ReactionHitColoringAndAlignmentFormatter(final Molecule substructure
                                                  , final HitColoringAndAlignmentOptions formatterOptions) {
    super(substructure, formatterOptions);
  }
  
  @Override
  public Molecule format(final Molecule molecule) {
    // This check comes before isReaction, so with no query the molecule is returned untouched.
    if (getSubstructure() == null || getSubstructure().isEmpty()) {
      return molecule;
    }
    if (!molecule.isReaction()) {
      return super.format(molecule);
    }
    // Wraps the substructure as the sole reactant of a query reaction so it can be searched
    // against the target reaction.
    RxnMolecule reactionQuery = new RxnMolecule();
    reactionQuery.addComponent(getSubstructure(), RxnMolecule.REACTANTS);
    return colorAndAlignHit(molecule, reactionQuery);
  }

}
