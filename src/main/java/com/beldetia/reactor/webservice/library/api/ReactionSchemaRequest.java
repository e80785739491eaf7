package com.beldetia.reactor.webservice.library.api;

import beldetia.jchem.ws2common.dto.DataOperation;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A reaction to save, edit or delete in the user library. An id of 0 or below means a new
 * reaction; without an operation the id decides between insert and update.
 */
public class ReactionSchemaRequest {

    private int id;
    private String name;
    private String structure;
    private String format;
    private JsonObject properties;
    private List<String> functionalGroups;
    private List<String> mechanisms;
    private DataOperation.OperationType operation;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStructure() {
        return structure;
    }

    public String getFormat() {
        return format;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public List<String> getFunctionalGroups() {
        return functionalGroups;
    }

    public List<String> getMechanisms() {
        return mechanisms;
    }

    public DataOperation.OperationType getOperation() {
        return operation;
    }

    public void setOperation(DataOperation.OperationType operation) {
        this.operation = operation;
    }
}
