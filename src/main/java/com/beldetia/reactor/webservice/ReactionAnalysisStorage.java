package com.beldetia.reactor.webservice;

import java.util.List;

/**
 * Reaction analysis storage interface.
 */
public interface ReactionAnalysisStorage {
    /**
     * Gets the last analyzed reaction structure.
     * 
     * @return the stored reaction schema
     */
    public String loadReactionSchema();

    /**
     * Stores the reaction schema in this storage. Overwrites previously stored structure.
     * 
     * @param reaction the schema which needs to be stored
     */
    public void saveReactionSchema(String reaction);

    /**
     * Gets the reactants previously used for analysis
     * 
     * @return the list of stored reactant structures
     */
    public List<String> loadReactants();

    /**
     * Stores the reactants. Overwrites previously stored structures.
     * 
     * @param reactants the serialized reactant structures
     */
    public void saveReactants(List<String> reactants);

    /**
     * Clear the storage
     */
    public void clear();
}
