/* Stand-in for the host platform's web-service Gson, built on the default Gson configuration. */
package beldetia.jchem.ws2common.util.serializer;

import com.beldetia.connect.common.serialization.DefaultGsonBuilder;
import com.google.gson.Gson;

public final class WsGsonBuilder {

    private static final Gson GSON = DefaultGsonBuilder.getGsonBuilder().create();

    private WsGsonBuilder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
