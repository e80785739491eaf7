/*
 * Contract for a source of reactions that can list them, report its name and type hierarchy, and
 * save, edit or delete reaction schemas. Implementations may refuse the write operations.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.jchem.ws2base.dto.ChMolecule;

import java.util.List;

public interface ReactionProvider {


    /**
     * Maps each reaction field to the key it is stored under in a record's properties, e.g.
     * categories are read from "type".
     */
    public enum ReactionProperty {

        ID_PROPERTY("id"),

        NAME_PROPERTY("name"),

        CATEGORY_PROPERTY("type"),

        SELECTIVITY_PROPERTY("SELECTIVITY"),

        EXCLUDE_PROPERTY("EXCLUDE"),

        REACTIVITY_PROPERTY("REACTIVITY"),

        TOLERANCE_PROPERTY("TOLERANCE"),

        BYPRODUCT_PROPERTY("Byproduct");

        private final String name;

        private ReactionProperty(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public List<Reaction> getReactions();

    public String getName();

    public ReactionTypeHierarchy getReactionTypeHierarchy();

    public DetailedReaction saveReactionSchema(ChMolecule reactionSchema);

    public DetailedReaction editReactionSchema(int id, ChMolecule reactionSchema);

    public void deleteReactionSchema(int id);
}
