/*
 * Streams the results of a reaction enumeration into an import; subclasses supply the enumeration
 * and the reactant count. writeMolecules resets the result count, reports progress through the
 * callback and calls enumerateAllInputs. Results reach the output through pushMolecules. There
 * each result becomes a reaction, its products pass the post filters, and the kept products are
 * formatted and tagged with reactant, synthesis and product-index properties on the task manager's
 * executor. They are then written and counted. Filters and the formatter are set by subclasses and
 * are shared by every result of a run.
 */
package com.beldetia.reactor.webservice;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.OrderedProcessor;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.experimental.importer.PropertiesStatistics;
import beldetia.reaction.ReactionException;
import beldetia.reaction.Reactor;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ReactorImportProvider implements ImportMoleculeProvider {

    /**
     * These names are both molecule property keys and column header names, which keeps
     * getColumnHeaders in step with the properties set on products. Reactant keys get a 1-based
     * number after the trailing space, for example "Reactant 2".
     */
    protected static final String SYNTHESIS_PROPERTY = "Synthesis";
    protected static final String REACTANT_PROPERTY = "Reactant ";
    protected static final String PRODUCT_INDEX_PROPERTY = "Product #";
    private static final String REACTION_ENUMERATION_FAILED = "Reaction enumeration failed.";
    
    
    private static final Logger LOGGER
            = LoggerFactory.getLogger(ReactorImportProvider.class);

    /**
     * Callback of the current writeMolecules call; setProgress and isCancelled treat null as no
     * callback.
     */
    private ImportCallback progress;
    private MoleculeFilterCollection filters = new MoleculeFilterCollection();
    private MoleculeFormatter formatter = null;
    /**
     * Reset at the start of each writeMolecules call and raised by one for each written molecule.
     */
    private int resultCount = 0;

    protected final TaskManager taskManager;

    protected ReactorImportProvider(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    /**
     * Builds a new Reactor for the given reaction schema; a ReactionException from setReaction
     * reaches the caller.
     */
    protected static Reactor buildReactor(RxnMolecule schema) throws ReactionException {
        final Reactor reactor = new Reactor();
        reactor.setResultType(1);
        reactor.setReaction(schema);
        return reactor;
    }

    @Override
    public PropertiesStatistics writeMolecules(MoleculeOutputStream out,
            ImportCallback importCallback) {

        // The callback has to be stored before setUpProgress, so that the initial 0 reaches it.
        progress = importCallback;
        // Enumeration progress is reported within 0 to 95; subclasses get this cap, and it is set
        // as the final value once enumeration ends.
        final double maxProgressValue = 95;
        setUpProgress();
        try {
            resultCount = 0;
            enumerateAllInputs(out, maxProgressValue);
            tearDownProgress(maxProgressValue);
            return null;
        } catch (ReactionException e) {
            // A ReactionException is logged and then rethrown unchecked as IllegalStateException,
            // with the original as its cause.
            LOGGER.warn(REACTION_ENUMERATION_FAILED, e);
            throw new IllegalStateException(REACTION_ENUMERATION_FAILED, e);
        }
    }

    protected void setUpProgress() {
        setProgress(0);
    }

    protected abstract int getReactantCount();

    protected abstract void enumerateAllInputs(MoleculeOutputStream out, final double maxProgressValue)
            throws ReactionException;

    private void tearDownProgress(double maxProgressValue) {
        LOGGER.info("reaction enumeration finished");
        setProgress(maxProgressValue);
    }

    protected final void setProgress(double value) {
        if (progress != null) {
            progress.setProgress(value);
        }
    }

    /**
     * Returns false when no callback is set, so subclasses can poll it at any time.
     */
    protected final boolean isCancelled() {
        return progress != null && progress.isCancelled();
    }

    /**
     * Each molecule is written and flushed on its own, then counted. Any exception, including one
     * raised while molecules are prepared, becomes an IllegalStateException. Molecules already
     * written stay in the stream and in the count.
     */
    protected final void pushMolecules(final MoleculeOutputStream out, Iterator<Molecule> result) {
        Iterator<Molecule> input = getPreparedMols(result);
        try {
            while (input.hasNext()) {
                out.write(new ChMolecule(input.next()), null);
                out.flush();
                resultCount++;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Error during export the generated reactions.", e);
        }
    }

    /**
     * Process the generated molecules one by one. The cleaning/formatting of
     * molecules are run parallel.
     *
     * @param result - raw reaction results
     * @return cleaned and formatted molecules.
     */
    private Iterator<Molecule> getPreparedMols(Iterator<Molecule> result) {
        // Lazily turns each raw result into a reaction and expands it into one PreparedMol per
        // kept product. concat flattens these, so a reaction whose products are all filtered out
        // adds nothing.
        Iterator<PreparedMol> filteredResult = Iterators.concat(Iterators.transform(result,
                new Function<Molecule, Iterator<PreparedMol>>() {
                    @Override
                    public Iterator<PreparedMol> apply(Molecule rxn) {
                        return prepareToSave(RxnMolecule.getReaction(rxn));
                    }
                }));
        // cleanAndFormat runs on the task manager's executor, so formatter calls can happen on
        // threads other than the caller's.
        OrderedProcessor<Molecule, PreparedMol, String> processor = OrderedProcessor.newProcesor(
                taskManager.getExecutor3(),
                new ParallelProcessor.Processor<Molecule, PreparedMol, String>() {
                    @Override
                    public Molecule process(PreparedMol filteredResult, String context) throws Exception {
                        return cleanAndFormat(
                                filteredResult.filteredResult(),
                                filteredResult.reactants(),
                                filteredResult.labels());
                    }
                });
        return processor.createBufferedProcessor(filteredResult, null, 30);
    }

    /**
     * Reactant retrieval is shared across the generated molecules and is
     * initialized only when required. Shared states are protected by double
     * checked locking.
     */
    protected final Iterator<PreparedMol> prepareToSave(RxnMolecule reaction) {

        // One context serves every kept product of this reaction. init runs on the first
        // reactants() or labels() call, from whichever thread gets there first. It does the
        // reaction-wide work once: cleaning, numbering the products and exporting the reactants
        // and the whole reaction as MRV. If no product survives the filters, init never runs.
        final LazyPreparedMolContext preparedMolContext = new LazyPreparedMolContext() {

            transient volatile boolean initialized;
            List<String> reactants;
            List<String> labels;

            private void init() {
                Cleaner.clean(reaction, 2);
                // Product numbers are 1-based: the second product gets "2" under
                // PRODUCT_INDEX_PROPERTY.
                for (int i = 0; i < reaction.getProductCount(); i++) {
                    reaction.getProduct(i).setProperty(PRODUCT_INDEX_PROPERTY,
                            String.valueOf(i + 1));
                }
                // Exported after cleaning and numbering; a failed export gives an empty string.
                String synthesisProperty = getAsString(reaction, "mrv");
                reactants = new ArrayList<String>();
                labels = new ArrayList<String>();
                for (int i = 0; i < reaction.getReactantCount(); i++) {
                    reactants.add(getAsString(reaction.getReactant(i), "mrv"));
                    labels.add(REACTANT_PROPERTY + (i + 1));
                }
                // The whole reaction goes last, so the two lists line up by position. With two
                // reactants, labels are Reactant 1, Reactant 2 and Synthesis, and reactants holds
                // the matching MRV strings.
                reactants.add(synthesisProperty);
                labels.add(SYNTHESIS_PROPERTY);
            }

            // The volatile flag makes a thread that sees it true also see the lists written by
            // init. The second check inside the lock stops a thread that had to wait from running
            // init again.
            private void doubleCheckedLockingInit() {
                //Double checked locking pattern
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            init();
                            initialized = true;
                        }
                    }
                }
            }

            @Override
            public List<String> reactants() {
                doubleCheckedLockingInit();
                return reactants;
            }

            @Override
            public List<String> labels() {
                doubleCheckedLockingInit();
                return labels;
            }
        };
        // The filters apply only to this reaction's products. The resulting iterator lazily wraps
        // each kept product in a PreparedMol that reads through the shared context.
        return Iterators.transform(filters.accept(reaction.getProducts()).iterator(),
                new Function<Molecule, PreparedMol>() {

                    @Override
                    public PreparedMol apply(final Molecule filteredMol) {
                        return new PreparedMol() {

                            @Override
                            public List<String> reactants() {
                                return preparedMolContext.reactants();
                            }

                            @Override
                            public List<String> labels() {
                                return preparedMolContext.labels();
                            }

                            @Override
                            public Molecule filteredResult() {
                                return filteredMol;
                            }
                        };
                    }
                });
    }

    /**
     * The formatter may return a different molecule from the one it got, and the properties go on
     * the returned one. Labels and values are paired by position, as built in init.
     */
    private Molecule cleanAndFormat(Molecule molecule,
            List<String> synthesisProperty, List<String> labels) {
        if (formatter != null) {
            molecule = formatter.format(molecule);
        }
        for (int i = 0; i < synthesisProperty.size(); i++) {
            molecule.setProperty(labels.get(i), synthesisProperty.get(i));
        }
        return molecule;
    }

    /**
     * Logs an IOException and returns an empty string instead of failing the enumeration.
     */
    private static String getAsString(Molecule molecule, String format) {
        String synthesisProperty = "";
        try {
            synthesisProperty = MolExporter.exportToFormat(molecule, format);
        } catch (IOException e) {
            LOGGER.error("Enuerated reaction cannot be exported to " + format + ".", e);
        }
        return synthesisProperty;
    }

    /**
     * @see
     * beldetia.jchem.importer.util.ImportMoleculeProvider#getColumnHeaders()
     */
    @Override
    public Map<String, HeaderInfo> getColumnHeaders() {
        // Insertion order gives the columns Synthesis, Product #, then Reactant 1 to n, so two
        // reactants make four headers. Only the reactant headers set a type, MOLECULE.
        final Map<String, HeaderInfo> map = new LinkedHashMap<String, HeaderInfo>();
        final HeaderInfo synthesis = new HeaderInfo();
        synthesis.setName(SYNTHESIS_PROPERTY);
        map.put(SYNTHESIS_PROPERTY, synthesis);
        final HeaderInfo productIndex = new HeaderInfo();
        productIndex.setName(PRODUCT_INDEX_PROPERTY);
        map.put(PRODUCT_INDEX_PROPERTY, productIndex);

        for (int i = 0; i < getReactantCount(); i++) {
            final HeaderInfo reactant = new HeaderInfo();
            reactant.setName(REACTANT_PROPERTY + (i + 1));
            reactant.setType(FieldType.MOLECULE);
            map.put(REACTANT_PROPERTY + (i + 1), reactant);
        }
        return map;
    }

    /**
     * Filters run in the order they are added and apply to reactions prepared after this call.
     */
    protected void addPostFilter(MoleculeFilter filter) {
        filters.addFilter(filter);
    }

    protected void setMoleculeFormatter(MoleculeFormatter formatter) {
        this.formatter = formatter;
    }

    public int getResultCount() {
        return resultCount;
    }

    private interface PreparedMol extends LazyPreparedMolContext {

        Molecule filteredResult();
    }

    private interface LazyPreparedMolContext {

        List<String> reactants();

        List<String> labels();
    }
}
