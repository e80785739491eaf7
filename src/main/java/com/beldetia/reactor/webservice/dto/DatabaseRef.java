/*
 * Mutable pair of a database configuration name and a table name that identifies a table. The
 * reactant DTOs extend it, and the analysis response uses it to list reactants.
 */
package com.beldetia.reactor.webservice.dto;

/**
 * Data transfer object to access database tables. 
 */
public class DatabaseRef {
    private String dbConfigName;
    private String tableName;

    public DatabaseRef(String dbConfigName, String tableName) {
        this.dbConfigName = dbConfigName;
        this.tableName = tableName;
    }

    public String getDbConfigName() {
        return dbConfigName;
    }

    public void setDbConfigName(String dbConfigName) {
        this.dbConfigName = dbConfigName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
