package com.beldetia.reactor.webservice.dto;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * Class for transmitting list of structures or database table name with dbConfigName.
 */
class Reactants extends DatabaseRef {

    private List<String> structures;

    private String format;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    Reactants(String dbConfigName, String tableName) {
        super(dbConfigName, tableName);
    }

    /**
     * The structures are copied into a new list, so later changes to the caller's list do not
     * reach this object. A null list throws NullPointerException.
     */
    Reactants(List<String> structures, String format) {
        super(null, null);
        this.structures = Lists.newArrayList();
        this.structures.addAll(structures);
        this.format = format;
    }

    /**
     * Callers get a read-only view and cannot modify the stored structures through it. Without
     * structures, such as for a database table, the list is empty.
     */
    public List<String> getStructures() {
        return structures == null ? Collections.<String>emptyList() : Collections.unmodifiableList(structures);
    }
}
