/*
 * Colors and aligns substructure hits and handles reaction molecules by searching the substructure
 * as the only reactant of a reaction query.
 */
package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.HitColoringAndAlignmentOptions;

/**
 * Colors and aligns hits in reactions by searching the substructure as a
 * reactant of a reaction query.
 * 
 */
public class ReactionHitColoringAndAlignmentFormatter extends HitColoringAndAlignmentFormatter {

    public ReactionHitColoringAndAlignmentFormatter(Molecule substructure) {
        super(substructure);
    }

    public ReactionHitColoringAndAlignmentFormatter(Molecule substructure, HitColoringAndAlignmentOptions formatterOptions) {
        super(substructure, formatterOptions);
    }

    /**
     * A null or empty substructure returns the molecule as it is. A non-reaction molecule falls
     * back to the parent's plain molecule search. A new reaction query is built on every call.
     */
    @Override
    public Molecule format(Molecule molecule) {
        if (this.getSubstructure() != null && !this.getSubstructure().isEmpty()) {
            if (!molecule.isReaction()) {
                return super.format(molecule);
            }
            RxnMolecule reactionQuery = new RxnMolecule();
            reactionQuery.addComponent(this.getSubstructure(), RxnMolecule.REACTANTS);
            return colorAndAlignHit(molecule, reactionQuery);
        } else {
            return molecule;
        }
    }
}
