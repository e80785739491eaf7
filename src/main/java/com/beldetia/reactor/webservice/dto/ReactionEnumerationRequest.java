/*
 * Enumeration request that adds an output table reference, a monitor id and a preview-check flag
 * to the inherited reaction and reactant inputs.
 */
package com.beldetia.reactor.webservice.dto;

/**
 * Object for providing output table names, needed for creating result tables.
 */
public class ReactionEnumerationRequest extends ReactionEnumerationInputRequest {
    /**
     * Unlike the analysis request, the output here is a database table rather than image settings,
     * and it has no default value.
     */
    private DatabaseRef outputConfig;

    private String monitorId;

    /**
     * Defaults to true.
     */
    private boolean checkPreview = true;

    public DatabaseRef getOutputConfig() {
        return outputConfig;
    }

    public void setOutputConfig(DatabaseRef outputConfig) {
        this.outputConfig = outputConfig;
    }

    public String getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public boolean isCheckPreview() {
        return checkPreview;
    }

    public void setCheckPreview(boolean checkPreview) {
        this.checkPreview = checkPreview;
    }
}
