/*
 * Exports enumerated reaction products as molecules carrying properties taken from their
 * reactants, and describes the columns those properties form. writeMolecules stores the progress
 * callback, resets the result count and calls the subclass's enumerateAllInputs, which feeds a
 * stream of reactions into pushMolecules. There each reaction passes through two buffered
 * processors on the task manager's executor. The first cleans it, numbers and filters its products
 * and attaches the shared reactant properties. The second applies the optional formatter, wraps
 * each product as a ChMolecule, and the result is written and flushed.
 * generatePropertiesStatistics builds the column list from the reactant count and the input's
 * per-reactant statistics; it runs after export and again for getColumnHeaders.
 */
package com.beldetia.reactor.webservice;

import beldetia.calculations.clean.Cleaner;
import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.orderedprocessor.DefaultOrderedProcessorFactory;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessor;
import beldetia.jchem.ws2base.util.orderedprocessor.OrderedProcessorFactory;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.jchem.ws2common.importer.PropertyDbType;
import beldetia.jchem.ws2common.importer.PropertyDisplayType;
import beldetia.jchem.ws2common.importer.PropertyType;
import beldetia.reaction.ReactionException;
import beldetia.reaction.Reactor;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.reactor.webservice.filter.MoleculeFilter;
import com.beldetia.reactor.webservice.filter.MoleculeFilterCollection;
import com.beldetia.reactor.webservice.formatter.MoleculeFormatter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractReactorImportProvider implements ImportMoleculeProvider {

    private static final String SYNTHESIS_PROPERTY = "Synthesis";
    /**
     * Formatted with the 1-based reactant index, so the reactant at index 1 becomes the column
     * "Reactant 2".
     */
    private static final String REACTANT_PROPERTY = "Reactant %s";
    private static final String REACTANTID_PROPERTY = "Reactant %s Id";
    /**
     * Prefixes a reactant's own property with its 1-based index; a property "MW" on the first
     * reactant becomes "R1: MW".
     */
    private static final String REACTANT_PROPERTY_FORMAT = "R%s: %s";
    @VisibleForTesting
    static final String PRODUCT_INDEX_PROPERTY = "Product #";
    static final String ORIGNAL_ID_PROP = "origId";
    /**
     * These keys are not copied as prefixed reactant properties; the original id goes to the
     * "Reactant n Id" column instead.
     */
    static final Set<String> EXCLUDED_PROPS = ImmutableSet.of("cd_id", "cd_structure", ORIGNAL_ID_PROP);

    private static final String REACTION_ENUMERATION_FAILED = "Reaction enumeration failed.";

    private static final Logger LOG = LoggerFactory.getLogger(AbstractReactorImportProvider.class);

    private final OrderedProcessorFactory processorFactory = new DefaultOrderedProcessorFactory();
    /**
     * Set on each writeMolecules call and may be null, which is why setProgress and isCancelled
     * check it first.
     */
    private ImportCallback progress;

    private MoleculeFilterCollection filters = new MoleculeFilterCollection();
    private MoleculeFormatter formatter = null;
    /**
     * Reset at the start of each writeMolecules and incremented once per product written, so
     * getResultCount reports the most recent run.
     */
    private int resultCount = 0;

    protected final TaskManager taskManager;
    private final ReactorInput input;

    protected AbstractReactorImportProvider(TaskManager taskManager, ReactorInput input) {
        this.taskManager = taskManager;
        this.input = input;
    }

    protected static Reactor buildReactor(RxnMolecule schema) throws ReactionException {
        Reactor reactor = new Reactor();
        reactor.setResultType(1);
        reactor.setReaction(schema);
        return reactor;
    }

    @Override
    public PropertiesStatistics writeMolecules(MoleculeOutputStream out, ImportCallback importCallback) {
        // The callback is stored before setUpProgress so that the initial 0 reaches it.
        progress = importCallback;
        final double maxProgressValue = 100;
        setUpProgress();
        PropertiesStatistics stats = null;
        try {
            resultCount = 0;
            // Progress is raised to the maximum only when enumeration returns normally. A
            // ReactionException is logged and rethrown unchecked, while runtime exceptions from
            // pushMolecules pass straight through.
            stats = enumerateAllInputs(out, maxProgressValue);

            tearDownProgress(maxProgressValue);
        } catch (ReactionException e) {
            LOG.warn(REACTION_ENUMERATION_FAILED, e);
            throw new IllegalStateException(REACTION_ENUMERATION_FAILED, e);
        }
        return stats;
    }

    /**
     * Protected so a subclass can report a different starting value before enumeration begins.
     */
    protected void setUpProgress() {
        setProgress(0.0);
    }

    /**
     * @param out used for writing output by {@link #pushMolecules(MoleculeOutputStream, Iterator)}
     * @param progressMax used by {@link #setProgress(double)} to retrieve the max progress, doesn't really make sense to
     *                    use for other reasons.
     * @throws ReactionException
     */
    protected abstract PropertiesStatistics enumerateAllInputs(MoleculeOutputStream out, double progressMax) throws ReactionException;

    protected abstract int getReactantCount();

    private void tearDownProgress(double maxProgressValue) {
        LOG.info("reaction enumeration finished");
        setProgress(maxProgressValue);
    }

    protected final void setProgress(double value) {
        if (progress != null) {
            progress.setProgress(value);
        }
    }

    protected final boolean isCancelled() {
        return progress != null && progress.isCancelled();
    }

    /**
     * Every write is followed by a flush, so each product reaches the stream before the next one
     * is pulled. Any failure, including one raised inside the processors while iterating, is
     * rethrown as IllegalStateException. The statistics are built only after the whole stream has
     * been drained.
     */
    protected final PropertiesStatistics pushMolecules(MoleculeOutputStream out, Iterator<Molecule> result) {
        final Iterator<ChMolecule> input = getPreparedMols(result);
        try {
            while (input.hasNext()) {
                out.write(input.next(), null);
                out.flush();
                resultCount++;
            }
            return generatePropertiesStatistics();
        } catch (Exception e) {
            throw new IllegalStateException("Error during export the generated reactions.", e);
        }
    }

    private Iterator<ChMolecule> getPreparedMols(Iterator<Molecule> result) {
        // First stage: each incoming Molecule is turned into a reaction with
        // RxnMolecule.getReaction and expanded into its accepted products, with 30 as the buffer
        // argument.
        OrderedProcessor<Iterator<MoleculeWithProperties>, Molecule, String> preparator = this.processorFactory.newProcesor(this.taskManager.getExecutor3(),
                (molecule, context) -> prepareToSave(RxnMolecule.getReaction(molecule)));
        // Iterators.concat flattens the per-reaction product iterators into one stream, so a
        // reaction whose products are all filtered out contributes nothing.
        final Iterator<MoleculeWithProperties> filteredResult = Iterators.concat(
                preparator.createBufferedProcessor(
                        result,
                        null,
                        30
                )
        );

        // This local formatter is the second-stage processor; format() reads the field
        // this.formatter, not this variable.
        OrderedProcessor<ChMolecule, MoleculeWithProperties, String> formatter = this.processorFactory.newProcesor(this.taskManager.getExecutor3(),
                (preparedMol, context) -> format(preparedMol));
        return formatter.createBufferedProcessor(
                filteredResult,
                null,
                30
        );
    }


    private Iterator<MoleculeWithProperties> prepareToSave(final RxnMolecule reaction) {
        // Cleaning runs before products are numbered and before the reactants are cloned into
        // properties.
        Cleaner.clean(reaction, 2);

        // Numbers are assigned before filtering, so they keep each product's position in the
        // reaction; if product 1 is rejected, the survivor still carries "2".
        for (int productIndex = 0; productIndex < reaction.getProductCount(); productIndex++) {
            reaction.getProducts()[productIndex].setProperty(PRODUCT_INDEX_PROPERTY, String.valueOf(productIndex + 1));
        }

        // Memoized, so the reactant clones and this map are built at most once per reaction, and
        // only when a product's getProperties is first called. After that, every product of the
        // reaction shares the same values.
        Supplier<Map<String, Object>> propertiesSupplier = Suppliers.memoize(() -> {
            Map<String, Object> properties = Maps.newLinkedHashMap();
            for (int i = 0; i < reaction.getReactantCount(); i++) {
                // Working on a clone keeps the removal of origId below from touching the
                // reaction's own reactant.
                Molecule reactantMol = reaction.getReactant(i).cloneMoleculeWithDocument();
                properties.put(String.format(REACTANT_PROPERTY, i + 1), reactantMol);
                MProp origId = reactantMol.properties().get(ORIGNAL_ID_PROP);
                if (origId != null) {
                    // The clone was already put into the map above, so this removal also affects
                    // the stored structure, which then no longer carries origId.
                    reactantMol.properties().remove(origId);
                    properties.put(String.format(REACTANTID_PROPERTY, i + 1), origId.getPropValue().toString());
                }
                ChMolecule reactant = new ChMolecule(reactantMol);
                // On a repeated key, LinkedHashMap keeps the first insertion position but takes
                // the later value.
                for (Map.Entry<String, Object> origProp : reactant.getAdditionalData().entrySet()) {
                    if (!EXCLUDED_PROPS.contains(origProp.getKey())) {
                        properties.put(String.format(REACTANT_PROPERTY_FORMAT, i + 1, origProp.getKey()), origProp.getValue());
                    }
                }
            }

            // The whole reaction goes in last, after every reactant entry.
            properties.put(SYNTHESIS_PROPERTY, reaction);
            return properties;
        });
        return Iterators.transform(
                filters.accept(reaction.getProducts()).iterator(),
                filteredMol -> new MoleculeWithProperties() {
                    @Override
                    public Molecule getMolecule() {
                        return filteredMol;
                    }

                    @Override
                    public Map<String, Object> getProperties() {
                        // The product index is inserted first so that it leads the column order. A
                        // fresh map is built on each call, but its values are the shared memoized
                        // objects.
                        Map<String, Object> result = Maps.newLinkedHashMap();
                        result.put(PRODUCT_INDEX_PROPERTY, filteredMol.getPropertyObject(PRODUCT_INDEX_PROPERTY));
                        result.putAll(propertiesSupplier.get());
                        return result;
                    }
                });
    }

    private ChMolecule format(MoleculeWithProperties preparedMol) {
        Molecule molecule = preparedMol.getMolecule();
        // With no formatter set, the product is wrapped unchanged.
        if (this.formatter != null) {
            molecule = this.formatter.format(molecule);
        }
        ChMolecule chMol = new ChMolecule(molecule);
        chMol.getAdditionalData().putAll(preparedMol.getProperties());
        return chMol;
    }

    /**
     * Column order for two reactants: Product #, Reactant 1, Reactant 1 Id, Reactant 2, Reactant 2
     * Id, Synthesis, then the "R1: …" and "R2: …" source properties. The fixed columns pass 0
     * where the source columns pass their max length.
     */
    private PropertiesStatistics generatePropertiesStatistics() {
        List<String> orderOfProps = Lists.newArrayList();
        PropertiesStatistics stats = new PropertiesStatistics();
        stats.update(PRODUCT_INDEX_PROPERTY, PropertyDbType.INT, PropertyDisplayType.NUMBER, 0);
        orderOfProps.add(PRODUCT_INDEX_PROPERTY);

        for (int i = 0; i < getReactantCount(); i++) {
            stats.update(String.format(REACTANT_PROPERTY, i + 1), PropertyDbType.BLOB, PropertyDisplayType.STRUCTURE, 0);
            stats.update(String.format(REACTANTID_PROPERTY, i + 1), PropertyDbType.INT, PropertyDisplayType.NUMBER, 0);
            orderOfProps.add(String.format(REACTANT_PROPERTY, i + 1));
            orderOfProps.add(String.format(REACTANTID_PROPERTY, i + 1));
        }

        stats.update(SYNTHESIS_PROPERTY, PropertyDbType.BLOB, PropertyDisplayType.STRUCTURE, 0);
        orderOfProps.add(SYNTHESIS_PROPERTY);

        for (int i = 0; i < getReactantCount(); i++) {
            PropertiesStatistics reactantPropertiesStatistics = this.input.getReactantPropertiesStatistics(i);
            // A reactant without source statistics simply gets no prefixed columns.
            if (reactantPropertiesStatistics == null) {
                continue;
            }
            for (String key : reactantPropertiesStatistics.getPropertyList()) {
                PropertyType type = reactantPropertiesStatistics.getPropertyType(key);
                String propName = String.format(REACTANT_PROPERTY_FORMAT, i + 1, key);
                stats.update(propName, type.getDbType(), type.getDisplayType(), type.getMaxLength());
                orderOfProps.add(propName);
            }
        }
        stats.setOrderOfProperties(orderOfProps);
        return stats;
    }

    @Override
    public Map<String, HeaderInfo> getColumnHeaders() {
        // Headers come from the same schema as the export but need no enumeration, only
        // getReactantCount and the input.
        return PropertyStatistics2HeaderInfo.getHeaders(generatePropertiesStatistics());
    }

    /**
     * Filters accumulate; all filters added before export are applied to each reaction's products.
     */
    protected void addPostFilter(MoleculeFilter filter) {
        this.filters.addFilter(filter);
    }

    /**
     * Passing null turns formatting off again.
     */
    protected void setMoleculeFormatter(MoleculeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public int getResultCount() {
        return this.resultCount;
    }

    /**
     * Pairs an accepted product with its lazily built property map between the two processor
     * stages.
     */
    private interface MoleculeWithProperties {

        Molecule getMolecule();

        Map<String, Object> getProperties();
    }
}
