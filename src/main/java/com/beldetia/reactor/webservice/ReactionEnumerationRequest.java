/*
 * Carries the parameters of a reaction enumeration: the reaction, the input, the output location,
 * a monitor id, a substructure filter given as a string and a preview flag. The reaction's id,
 * source, structure and format sit in a nested Reaction object that is created with the request.
 * They are read and written through flat getters and setters on the request. Input comes either
 * from a database config and table or from a list of structure strings with their format. Output
 * is named only by a database config and table.
 */
package com.beldetia.reactor.webservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactionEnumerationRequest {

    /**
     * Plain holder for the reaction fields; the id reads 0 and the strings read null until set.
     */
    static final class Reaction {

        private int id;
        private String source;
        private String structure;
        private String format;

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
    }

    /**
     * Names a database configuration and a table; nothing here stops either from being null.
     */
    public static class Config {

        private String dbConfigName;
        private String tableName;

        public Config(String dbConfigName, String tableName) {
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

    /**
     * Input comes either from a database table or from in-memory structures. With the first
     * constructor, structures and format stay null. With the second, the database config name and
     * table name stay null.
     */
    public static class InputConfig extends Config {

        private List<String> structures;
        private String format;

        public InputConfig(String dbConfigName, String tableName) {
            super(dbConfigName, tableName);
        }

        /**
         * Copies the given list into a new ArrayList, so later changes to the caller's list do not
         * reach this config. A null list makes addAll throw NullPointerException.
         */
        public InputConfig(List<String> structures, String format) {
            super(null, null);
            this.structures = new ArrayList<String>();
            this.structures.addAll(structures);
            this.format = format;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public List<String> getStructures() {
            // Read-only view; writing through it throws UnsupportedOperationException. Only
            // configs built from structures have a list to wrap; with the database constructor,
            // structures stays null and the list is empty.
            return structures == null ? Collections.<String>emptyList() : Collections.unmodifiableList(structures);
        }
    }

    /**
     * Created eagerly so the delegating getters and setters below work before any of them has been
     * set.
     */
    private Reaction reaction = new Reaction();

    private InputConfig inputConfig;
    /**
     * Unlike the input, the output carries no structures; it only names a database config and
     * table.
     */
    private Config outputConfig;
    private String monitorId;
    private String substructureFilterMrv;
    /**
     * False unless a caller turns it on.
     */
    private boolean checkPreview = false;

    public int getReactionId() {
        return reaction.getId();
    }    

    public void setReactionId(int reactionId) {
        this.reaction.setId(reactionId);
    }

    public InputConfig getInputConfig() {
        return inputConfig;
    }

    public void setInputConfig(InputConfig inputConfig) {
        this.inputConfig = inputConfig;
    }

    public Config getOutputConfig() {
        return outputConfig;
    }

    public void setOutputConfig(Config outputConfig) {
        this.outputConfig = outputConfig;
    }

    public String getMonitorId() {
        return monitorId;
    }
    public void setReactionSource(String reactionSource) {
        reaction.setSource(reactionSource);
    }

    public String getStructure() {
        return reaction.getStructure();
    }

    public void setStructure(String reactionStructure) {
        reaction.setStructure(reactionStructure);
    }

    public String getFormat() {
        return reaction.getFormat();
    }

    public void setFormat(String format) {
        reaction.setFormat(format);
    }

    public String getReactionSource() {
        return reaction.getSource();
    }

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public String getSubstructureFilterMrv() {
        return substructureFilterMrv;
    }

    public void setSubstructureFilterMrv(String substructureFilterMrv) {
        this.substructureFilterMrv = substructureFilterMrv;
    }

    public boolean isCheckPreview() {
        return checkPreview;
    }

    public void setCheckPreview(boolean checkPreview) {
        this.checkPreview = checkPreview;
    }
}
