/* Stand-in for the host platform's exception helper: turns any failure into an IllegalStateException keeping the cause. */
package com.beldetia.connect.common.util;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static IllegalStateException asIllegalState(Throwable e) {
        if (e instanceof IllegalStateException) {
            return (IllegalStateException) e;
        }
        return new IllegalStateException(e == null ? null : e.getMessage(), e);
    }

    public static IllegalStateException asIllegalState(String message, Throwable e) {
        return new IllegalStateException(message, e);
    }
}
