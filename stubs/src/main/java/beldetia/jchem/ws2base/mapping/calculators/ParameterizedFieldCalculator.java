/* Stand-in for the host platform's parameterized field calculator: computes one field per structure from JSON parameters. */
package beldetia.jchem.ws2base.mapping.calculators;

import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Map;

public abstract class ParameterizedFieldCalculator<O, I, P> {

    private final String defaultParamsJson;
    private final Class<P> paramsType;

    protected ParameterizedFieldCalculator(String defaultParamsJson, Class<P> paramsType) {
        this.defaultParamsJson = defaultParamsJson;
        this.paramsType = paramsType;
    }

    /** A calculator sharing the other's default parameters and parameter type. */
    protected ParameterizedFieldCalculator(ParameterizedFieldCalculator<?, ?, P> other) {
        this(other.defaultParamsJson, other.paramsType);
    }

    public abstract ParallelProcessor.Processor<O, I, FieldMapperContext> getProcessor(P params, URI baseUri);

    /** The default parameters with the given ones laid over them (member by member when both are objects). */
    public P parseParams(JsonElement params) {
        JsonElement merged = Strings.isNullOrEmpty(defaultParamsJson) ? new JsonObject() : JsonParser.parseString(defaultParamsJson);
        if (params != null && !params.isJsonNull()) {
            if (merged.isJsonObject() && params.isJsonObject()) {
                JsonObject copy = merged.getAsJsonObject().deepCopy();
                for (Map.Entry<String, JsonElement> member : params.getAsJsonObject().entrySet()) {
                    copy.add(member.getKey(), member.getValue());
                }
                merged = copy;
            } else {
                merged = params;
            }
        }
        return WsGsonBuilder.getGson().fromJson(merged, paramsType);
    }
}
