/*
 * Stand-in for the host platform's field mapper: turns display options into field calculators and calculates
 * fields of structures. Fields: "image" (imageLink), "structureData", any calculator expression of the
 * calculator factory (e.g. "reactionAnalysis"); the view "detailPrimary" brings "image" by default.
 */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Matcher;

public class FieldMapper {

    private static final Map<String, String> FIELD_CALCULATORS = ImmutableMap.of("image", "imageLink()", "structureData", "structureData()");
    private static final Map<String, List<String>> VIEW_FIELDS = ImmutableMap.of("detailPrimary", ImmutableList.of("image"));
    /** Fields of each structure an advanced result holds. */
    private static final List<String> POST_PROCESS_FIELDS = ImmutableList.of("structureData", "image");

    private final FieldCalculatorFactory calculatorFactory;
    private final ExecutorService executor;

    /** The executor runs parallel calculations (null: all on the caller's thread). */
    public FieldMapper(GlobalCache globalCache, ExecutorService executor, List<? extends AbstractFieldCalculatorFactory<?>> factories) {
        this.calculatorFactory = new FieldCalculatorFactory(globalCache, factories);
        this.executor = executor;
    }

    public FieldCalculatorFactory getCalculatorFactory() {
        return calculatorFactory;
    }

    /** The view's default fields and then the included ones, each once, by field name. */
    public FieldCalculatorContext getCalculators(DisplayOptions options, FieldMapperContext context) throws Exception {
        Set<String> fields = Sets.newLinkedHashSet();
        if (options.getView() != null) {
            fields.addAll(VIEW_FIELDS.getOrDefault(options.getView(), ImmutableList.of()));
        }
        fields.addAll(options.getInclude());
        Map<String, ParameterizedFieldCalculator<?, ChMolecule, ?>> calculators = Maps.newLinkedHashMap();
        for (String field : fields) {
            String expression = FIELD_CALCULATORS.getOrDefault(field, field);
            Matcher name = FieldCalculatorFactory.EXPRESSION.matcher(field);
            Preconditions.checkArgument(name.matches(), "Invalid field: %s", field);
            calculators.put(name.group(1), calculatorFactory.calculatorFromString(expression, Object.class, Object.class));
        }
        return new FieldCalculatorContext(calculators, context);
    }

    /** One result set per structure, in input order; a failed field is reported in the set's errors. */
    public FieldMapperResult calculateFields(List<ChMolecule> input, FieldCalculatorContext calculators, boolean parallel) {
        // Copied once, so a lazily transformed list gives every field the same structure instances.
        List<ChMolecule> molecules = Lists.newArrayList(input);
        List<BatchResultSet> sets = Lists.newArrayList();
        for (int i = 0; i < molecules.size(); i++) {
            sets.add(new BatchResultSet());
        }
        for (Map.Entry<String, ParameterizedFieldCalculator<?, ChMolecule, ?>> field : calculators.getCalculators().entrySet()) {
            List<BatchResult> results = calculateField(molecules, field.getValue(), null, calculators.getContext(), parallel);
            for (int i = 0; i < results.size(); i++) {
                sets.get(i).put(field.getKey(), results.get(i));
            }
        }
        return new FieldMapperResult(sets);
    }

    /** One result per structure, in input order; params are laid over the calculator's default parameters. */
    public <O, P> List<BatchResult> calculateField(List<ChMolecule> molecules, ParameterizedFieldCalculator<O, ChMolecule, P> calculator,
            JsonElement params, FieldMapperContext context, boolean parallel) {
        ParallelProcessor.Processor<O, ChMolecule, FieldMapperContext> processor =
                calculator.getProcessor(calculator.parseParams(params), context == null ? null : context.getBaseUri());
        List<BatchResult> results = Lists.newArrayList();
        for (Future<O> future : ParallelProcessor.processAll(molecules, processor, context, parallel ? executor : null)) {
            try {
                results.add(new BatchResult(postProcess(Uninterruptibles.getUninterruptibly(future), context), null));
            } catch (ExecutionException e) {
                results.add(new BatchResult(null, e.getCause()));
            }
        }
        return results;
    }

    /** The structures of an advanced result become result sets of their structure data and image link. */
    private Object postProcess(Object value, FieldMapperContext context) throws ExecutionException {
        if (value instanceof AdvancedFieldResult) {
            try {
                DisplayOptions options = new DisplayOptions();
                options.getInclude().addAll(POST_PROCESS_FIELDS);
                FieldCalculatorContext calculators = getCalculators(options, context);
                ((AdvancedFieldResult) value).postProcess(
                        molecule -> calculateFields(ImmutableList.of(new ChMolecule(molecule)), calculators, false).getData().get(0));
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }
        return value;
    }
}
