/* Stand-in for the host platform's base of calculator factories: named, licensed calculators registered with the field mapper. */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2base.util.license.LicenseState;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.common.base.Enums;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.net.URI;

public abstract class AbstractFieldCalculatorFactory<E extends Enum<E> & LicensableCalculator> {

    private static final Cache<String, Object> RESULTS = CacheBuilder.newBuilder().maximumSize(2000).build();

    protected abstract <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> newCalculatorInstance(E calculatorType, Class<O> outType,
            Class<P> paramsType, String defaultParamsJson) throws Exception;

    protected abstract Class<E> getCalculatorType();

    /**
     * This factory's calculator of that name, or null when it has none. Refused with IllegalStateException unless the
     * licence state holds one of the calculator's licences.
     */
    public final <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> create(String name, Class<O> outType, Class<P> paramsType,
            String defaultParamsJson) throws Exception {
        E type = Enums.getIfPresent(getCalculatorType(), name).orNull();
        if (type == null) {
            return null;
        }
        if (!LicenseState.getInstance().hasAny(type.getLicenses())) {
            throw new IllegalStateException("No valid licence for the calculator '" + name + "' (needs one of " + type.getLicenses() + ")");
        }
        return newCalculatorInstance(type, outType, paramsType, defaultParamsJson);
    }

    protected static <O, P> Builder<O, P> newFieldCalculatorBuilder(ParameterizedFieldCalculator<O, ChMolecule, P> calculator) {
        return new Builder<>(calculator);
    }

    public static final class Builder<O, P> {
        private final ParameterizedFieldCalculator<O, ChMolecule, P> calculator;
        private boolean cache;

        Builder(ParameterizedFieldCalculator<O, ChMolecule, P> calculator) {
            this.calculator = calculator;
        }

        /** With cache the results are kept by calculator, base URI, parameters and the structure's cache key. */
        public Builder<O, P> withCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public ParameterizedFieldCalculator<O, ChMolecule, P> build() {
            return cache ? new Cached<>(calculator) : calculator;
        }
    }

    private static final class Cached<O, P> extends ParameterizedFieldCalculator<O, ChMolecule, P> {
        private final ParameterizedFieldCalculator<O, ChMolecule, P> delegate;

        Cached(ParameterizedFieldCalculator<O, ChMolecule, P> delegate) {
            super(delegate);
            this.delegate = delegate;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ParallelProcessor.Processor<O, ChMolecule, FieldMapperContext> getProcessor(P params, URI baseUri) {
            ParallelProcessor.Processor<O, ChMolecule, FieldMapperContext> processor = delegate.getProcessor(params, baseUri);
            String prefix = delegate.getClass().getName() + '|' + baseUri + '|' + WsGsonBuilder.getGson().toJson(params) + '|';
            return (input, context) -> {
                try {
                    return (O) RESULTS.get(prefix + input.getCacheKey(), () -> processor.process(input, context));
                } catch (Exception e) {
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    Throwables.throwIfInstanceOf(cause, Exception.class);
                    Throwables.throwIfUnchecked(cause);
                    throw e;
                }
            };
        }
    }
}
