package com.beldetia.reactor.webservice.dto;

import com.google.gson.JsonObject;

/**
 * The reaction of a request: a library reaction by source and id, or an inline structure in the
 * given format with its properties.
 */
public class ReactionRequest {
    private int id;
    private String source;
    private String structure;
    private String format;
    private JsonObject properties;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
