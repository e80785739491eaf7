/* Stand-in for the host platform's default Gson configuration. */
package com.beldetia.connect.common.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class DefaultGsonBuilder {

    private static final Gson GSON = getGsonBuilder().create();

    private DefaultGsonBuilder() {
    }

    /** Links and structures are written as they are, without HTML escaping of '=', '&', '<'. */
    public static GsonBuilder getGsonBuilder() {
        return new GsonBuilder().disableHtmlEscaping();
    }

    public static Gson getGson() {
        return GSON;
    }
}
