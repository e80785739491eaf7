/*
 * Result of a reaction analysis. It carries the identity fields of the reaction (source, id, name,
 * description), the reaction schema and an example as batch result sets, the reactant count and
 * table references, the preview structures, and an error message. All fields are plain mutable
 * properties with no initializers, so any field left unset stays null, or 0 for the count.
 */
package com.beldetia.reactor.webservice.dto;

import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

import java.util.List;

/**
 * Response object for a reaction analysis containing the preview structures, and basic properties
 * of the reaction.
 */
public class ReactionAnalysisResponse {
    private String source;
    /**
     * Typed as Object, so an id of any type is accepted and serialized as given.
     */
    private Object id;
    private String name;
    private String description;
    private BatchResultSet reactionExample;
    private BatchResultSet reactionSchema;

    /**
     * Stored on its own. Nothing here ties this count to the size of the reactants list.
     */
    private int reactantCount;
    private List<DatabaseRef> reactants;
    private List<BatchResultSet> preview;
    /**
     * A plain text field. Setting it does not clear the result fields, so a response can carry
     * both.
     */
    private String error;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BatchResultSet> getPreview() {
        return preview;
    }

    public void setPreview(List<BatchResultSet> preview) {
        this.preview = preview;
    }

    public int getReactantCount() {
        return reactantCount;
    }

    public void setReactantCount(int reactantCount) {
        this.reactantCount = reactantCount;
    }

    public BatchResultSet getReactionExample() {
        return reactionExample;
    }

    public void setReactionExample(BatchResultSet reactionExample) {
        this.reactionExample = reactionExample;
    }

    public BatchResultSet getReactionSchema() {
        return reactionSchema;
    }

    public void setReactionSchema(BatchResultSet reactionSchema) {
        this.reactionSchema = reactionSchema;
    }

    public List<DatabaseRef> getReactants() {
        return reactants;
    }

    public void setReactants(List<DatabaseRef> reactants) {
        this.reactants = reactants;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
