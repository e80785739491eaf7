/*
 * Shared input of enumeration and analysis requests: a reaction, plus reactants given either as
 * one inputConfig or as a list in inputConfigs, plus an optional substructure filter string. The
 * reaction id, source, structure, format and properties are not fields of this class. They are
 * read and written through to one internal ReactionRequest, so the flat setters all fill that
 * nested object.
 */
package com.beldetia.reactor.webservice.dto;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Request object describing the reaction and reactant inputs of enumeration.
 */
public class ReactionEnumerationInputRequest {
    /**
     * Created eagerly, so every reaction getter and setter can delegate without a null check. No
     * setter replaces it.
     */
    private ReactionRequest reaction = new ReactionRequest();
    /**
     * Nothing here keeps inputConfig and inputConfigs exclusive. The metadata resource sets only
     * one of them, chosen by the reactant count.
     */
    private ReactantsWithSelection inputConfig;
    private List<ReactantsWithSelection> inputConfigs;
    private String substructureFilterMrv;
    
    public int getReactionId() {
        return reaction.getId();
    }

    public void setReactionId(int reactionId) {
        this.reaction.setId(reactionId);
    }

    public String getReactionSource() {
        return this.reaction.getSource();
    }

    public void setReactionSource(String reactionSource) {
        this.reaction.setSource(reactionSource);
    }

    public ReactantsWithSelection getInputConfig() {
        return inputConfig;
    }

    public void setInputConfig(ReactantsWithSelection inputConfig) {
        this.inputConfig = inputConfig;
    }

    public String getSubstructureFilterMrv() {
        return substructureFilterMrv;
    }

    public void setSubstructureFilterMrv(String substructureFilterMrv) {
        this.substructureFilterMrv = substructureFilterMrv;
    }

    public String getStructure() {
        return reaction.getStructure();
    }

    public void setStructure(String reactionStructure) {
        this.reaction.setStructure(reactionStructure);
    }

    public String getFormat() {
        return reaction.getFormat();
    }

    public void setFormat(String format) {
        this.reaction.setFormat(format);
    }

    public List<ReactantsWithSelection> getInputConfigs() {
        return inputConfigs;
    }

    public void setInputConfigs(List<ReactantsWithSelection> inputConfigs) {
        this.inputConfigs = inputConfigs;
    }
    
    public JsonObject getProperties() {
        return reaction.getProperties();
    }

    public void setProperties(JsonObject properties) {
        this.reaction.setProperties(properties);
    }
}
