/* Stand-in for the host platform's batch result: one calculator's value (or failure) for one structure. */
package com.beldetia.connect.common.dto;

import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.ExecutionException;

public class BatchResult {

    private final Object result;
    private final String error;
    private final transient Throwable cause;

    public BatchResult(Object result, Throwable cause) {
        this.result = result;
        this.cause = cause;
        this.error = cause == null ? null : String.valueOf(cause.getMessage());
    }

    public Object getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    /** The value; a failure comes as UncheckedExecutionException (runtime cause) or ExecutionException. */
    @SuppressWarnings("unchecked")
    public <T> T tryGetResult() throws ExecutionException {
        if (cause instanceof RuntimeException) {
            throw new UncheckedExecutionException(cause);
        }
        if (cause != null) {
            throw new ExecutionException(error, cause);
        }
        return (T) result;
    }
}
