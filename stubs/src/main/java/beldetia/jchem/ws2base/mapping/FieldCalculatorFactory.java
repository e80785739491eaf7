/*
 * Stand-in for the host platform's calculator factory behind the field mapper: builds a calculator from an
 * expression "name" or "name(default parameters as JSON)": the built-in imageLink and structureData, or one of
 * the registered factories' calculators.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.services.ContentService;
import beldetia.jchem.ws2common.services.UtilService;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.UriBuilder;

public class FieldCalculatorFactory {

    static final Pattern EXPRESSION = Pattern.compile("\\s*(\\w+)\\s*(?:\\((.*)\\))?\\s*", Pattern.DOTALL);

    private final GlobalCache globalCache;
    private final List<AbstractFieldCalculatorFactory<?>> factories;

    FieldCalculatorFactory(GlobalCache globalCache, List<? extends AbstractFieldCalculatorFactory<?>> factories) {
        this.globalCache = globalCache;
        this.factories = ImmutableList.copyOf(factories);
    }

    @SuppressWarnings("unchecked")
    public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculatorFromString(String expression, Class<O> outType, Class<P> paramsType)
            throws Exception {
        Matcher matcher = EXPRESSION.matcher(Strings.nullToEmpty(expression));
        Preconditions.checkArgument(matcher.matches(), "Invalid calculator expression: %s", expression);
        String name = matcher.group(1);
        String params = Strings.emptyToNull(Strings.nullToEmpty(matcher.group(2)).trim());
        ParameterizedFieldCalculator<?, ChMolecule, ?> calculator = null;
        if ("imageLink".equals(name)) {
            calculator = new ImageLink(params, globalCache);
        } else if ("structureData".equals(name)) {
            calculator = new StructureData(params);
        } else {
            for (AbstractFieldCalculatorFactory<?> factory : factories) {
                calculator = factory.create(name, outType, paramsType, params);
                if (calculator != null) {
                    break;
                }
            }
        }
        Preconditions.checkArgument(calculator != null, "Unknown calculator: %s", name);
        return (ParameterizedFieldCalculator<O, ChMolecule, P>) calculator;
    }

    /**
     * The image link of a structure: it is kept in the global cache under its cache key, and the link (under the
     * request's base URI, or a root-relative one without a request) names it by that key.
     */
    private static final class ImageLink extends ParameterizedFieldCalculator<String, ChMolecule, ImageParameters> {
        private final GlobalCache globalCache;

        ImageLink(String defaultParamsJson, GlobalCache globalCache) {
            super(defaultParamsJson, ImageParameters.class);
            this.globalCache = globalCache;
        }

        @Override
        public ParallelProcessor.Processor<String, ChMolecule, FieldMapperContext> getProcessor(ImageParameters params, URI baseUri) {
            return (input, context) -> {
                String key = input.getCacheKey();
                globalCache.put(key, input);
                UriBuilder link = (baseUri == null ? UriBuilder.fromPath("/") : UriBuilder.fromUri(baseUri))
                        .path(UtilService.class).path(ContentService.class, "displayImageWithQueryParams");
                if (params.getType() != null) {
                    link.queryParam("type", params.getType());
                }
                if (params.getWidth() != null) {
                    link.queryParam("width", params.getWidth());
                }
                if (params.getHeight() != null) {
                    link.queryParam("height", params.getHeight());
                }
                return link.build(key).toString();
            };
        }
    }

    /** The structure as text: {"structure": ..., "format": ...}, in the format named by the "format" parameter (mrv by default). */
    private static final class StructureData extends ParameterizedFieldCalculator<Map<String, String>, ChMolecule, JsonObject> {

        StructureData(String defaultParamsJson) {
            super(defaultParamsJson, JsonObject.class);
        }

        @Override
        public ParallelProcessor.Processor<Map<String, String>, ChMolecule, FieldMapperContext> getProcessor(JsonObject params, URI baseUri) {
            String format = params.has("format") ? params.get("format").getAsString() : "mrv";
            return (input, context) -> ImmutableMap.of("structure", input.exportToFormat(format), "format", format);
        }
    }
}
