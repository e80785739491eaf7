/*
 * Analysis request that adds preview output settings, a timeout and an asynchronous storage flag
 * to the inherited reaction and reactant inputs.
 */
package com.beldetia.reactor.webservice.dto;

/**
 * Request used to describe a list of reactants and the desired parameters for results.
 */
public class ReactionAnalysisRequest extends ReactionEnumerationInputRequest {
    /**
     * Starts as a default config with limit 5, so a request built without setOutputConfig still
     * has one. Passing null to the setter removes it.
     */
    private PreviewOutputConfig outputConfig = new PreviewOutputConfig();

    private long timeout;

    /**
     * Defaults to true, while timeout defaults to 0.
     */
    private boolean asyncStorage = true;

    public PreviewOutputConfig getOutputConfig() {
        return outputConfig;
    }

    public void setOutputConfig(PreviewOutputConfig outputConfig) {
        this.outputConfig = outputConfig;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isAsyncStorage() {
        return asyncStorage;
    }

    public void setAsyncStorage(boolean asyncStorage) {
        this.asyncStorage = asyncStorage;
    }
}
