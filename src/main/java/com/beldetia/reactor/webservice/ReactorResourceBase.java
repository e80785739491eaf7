/*
 * Shared base for the reaction web resources. It finds a reaction from a request (library id,
 * inline structure or stored analysis) and builds a Reactor for its schema. It turns each reactant
 * input into an in-memory molecule list: inline or stored reactants are first imported into
 * temporary tables, then read back page by page. generatePreview ties these together: it builds
 * the preview provider first, uses its reactant count to build the inputs, and maps each product
 * to an image link through the field mapper. With no DB config name, tables come from the temp DB
 * provider when one is set, otherwise from the main provider.
 */
package com.beldetia.reactor.webservice;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.simpledb.DefaultTempDbProvider;
import beldetia.jchem.simpledb.conditions.simple.SimpleCondition;
import beldetia.jchem.simpledb.conditions.simple.SimpleField;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.simpledb.v2.DatabaseHandler;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.webservice2.util.moleculeproviders.MolListProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.UUIDUtils;
import beldetia.jchem.ws2chapi.util.CloseableIterator;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.jchem.ws2common.dto.TableInfo;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;
import beldetia.reaction.ReactionException;
import beldetia.reaction.Reactor;
import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.Molecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.dto.DatabaseRef;
import com.beldetia.reactor.webservice.dto.ReactantsWithSelection;
import com.beldetia.reactor.webservice.dto.ReactionEnumerationInputRequest;
import com.beldetia.reactor.webservice.filter.SubstructureFilter;
import com.beldetia.reactor.webservice.formatter.ReactionHitColoringAndAlignmentFormatter;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionLibrary;
import com.beldetia.reactor.webservice.library.provider.ReactionParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReactorResourceBase {

    private static final Logger LOG = LoggerFactory.getLogger(ReactorResourceBase.class);

    /**
     * Calculator expression parsed by the field mapper's calculator factory in generateImageLink
     * to build a link for each preview product.
     */
    private static final String IMAGE_LINK_CALCULATOR = "imageLink()";

    protected final ReactionLibrary reactionLibrary;

    protected final FieldMapper fieldMapper;

    protected final DatabaseProvider dbProvider;

    protected final ConcurrentReactorPool reactorPool;

    /**
     * Not final because setTempDbProvider can replace it after construction; while it is null,
     * getDbHandler falls back to dbProvider even for a null config name.
     */
    private DefaultTempDbProvider tempDbProvider;

    ReactorResourceBase(ReactionLibrary reactionLibrary, FieldMapper fieldMapper, DatabaseProvider dbProvider, DefaultTempDbProvider tempDbProvider,
            ConcurrentReactorPool reactorPool) {
        this.reactionLibrary = reactionLibrary;
        this.fieldMapper = fieldMapper;
        this.dbProvider = dbProvider;
        this.tempDbProvider = tempDbProvider;
        this.reactorPool = reactorPool;
    }

    /**
     * Tries three sources in turn: a library lookup by source and id, then the inline structure
     * parsed with the request properties, then storage. loadedFlag reaches storage only when the
     * first two give nothing, and a null request goes straight to storage. If all three yield
     * null, checkNotNull throws NullPointerException with "Cannot find reaction!".
     */
    protected final Reaction getReactionFromRequest(ReactionEnumerationInputRequest request, ReactionAnalysisStorageAdapter storage, AtomicBoolean loadedFlag) {
        Reaction reaction = null;
        if (request != null) {
            reaction = getRxnById(request.getReactionSource(), request.getReactionId());
            if (reaction == null && request.getStructure() != null) {
                reaction = ReactionParser.buildReaction(null, new ChMolecule(request.getStructure(), request.getFormat()), request.getProperties());
            }
        }

        if (reaction == null) {
            reaction = storage.loadReaction(loadedFlag);
        }

        Preconditions.checkNotNull(reaction, "Cannot find reaction!");
        return reaction;
    }

    /**
     * Only source and id identify the reaction; the three remaining lookup arguments are passed as
     * null.
     */
    private Reaction getRxnById(String source, int id) {
        return reactionLibrary.getReactionById(source, id, null, null, null);
    }

    protected final ReactionEnumerationPreviewProvider getPreviewProvider(ReactionEnumerationInputRequest request, int limit, long timeout,
            ReactionAnalysisStorageAdapter storage, AtomicBoolean loadedFlag) throws ReactionException {
        return getPreviewProvider(getReactionFromRequest(request, storage, loadedFlag), request, limit, timeout);
    }

    /**
     * When the request carries a substructure filter, the same parsed molecule feeds both a post
     * filter and the hit coloring and alignment formatter of the provider; without one the
     * provider is returned unchanged.
     */
    protected final ReactionEnumerationPreviewProvider getPreviewProvider(Reaction reaction, ReactionEnumerationInputRequest request, int limit, long timeout)
            throws ReactionException {
        Reactor reactor = buildReactor(reaction.getSchema());
        ReactionEnumerationPreviewProvider provider = new ReactionEnumerationPreviewProvider(reactor, limit, timeout, reactorPool);
        if (request != null && request.getSubstructureFilterMrv() != null) {
            Molecule substructure = readMol(request.getSubstructureFilterMrv());
            provider.addPostFilter(new SubstructureFilter(substructure));
            provider.setMoleculeFormatter(new ReactionHitColoringAndAlignmentFormatter(substructure));
        }
        return provider;
    }

    /**
     * Builds a new Reactor on each call, set up with the options below as a string and with the
     * schema molecule including its additional data.
     */
    protected static Reactor buildReactor(ChMolecule schema) throws ReactionException {
        Reactor reactor = new Reactor();
        reactor.setSearchOptions(getRgSchemaRepresentationSearchOptions().getAllOptionsAsString());
        Molecule schemaWithData = schema.getMoleculeWithAdditionalData(null, true);
        reactor.setReaction(schemaWithData);
        reactor.setResultType(1);
        return reactor;
    }

    /**
     * Fixed options for matching reactants against the reaction schema: order-sensitive, Markush
     * disabled and bridging R atoms allowed; the numeric modes are passed as they stand.
     */
    private static MolSearchOptions getRgSchemaRepresentationSearchOptions() {
        MolSearchOptions mso = new MolSearchOptions(2);
        mso.setOrderSensitiveSearch(true);
        mso.setDoubleBondStereoMatchingMode(0);
        mso.setMarkushEnabled(false);
        mso.setUndefinedRAtom(2);
        mso.setBridgingRAllowed(true);
        return mso;
    }

    /**
     * Returns null both for null input and for an unparseable string; only the latter logs a
     * warning, so callers cannot tell the two apart.
     */
    protected static Molecule readMol(String molString) {
        if (molString == null) {
            return null;
        }
        try {
            return MolImporter.importMol(molString);
        } catch (MolFormatException e) {
            LOG.warn("The given substructure filter is not a valid molecule.", e);
            return null;
        }
    }

    /**
     * Resolves one reactant input to a molecule list. An input with no table name has its
     * structures imported into a new temp table first, and that table is then read back with the
     * input's subset ids. A null input yields an empty MoleculeListWithMeta.
     */
    private MoleculeListWithMeta bufferInputTable(ReactantsWithSelection reactants) {
        DatabaseRef reactantsRef = reactants;
        // Inline structures are first imported into a temporary table
        if (reactantsRef != null && reactants.getTableName() == null) {
            TableInfo table = importToNewTempTable(Lists.transform(reactants.getStructures(), ChMolecule.fromString(reactants.getFormat())));
            // The null DB config name makes getDbHandler pick the same temp database that
            // importToNewTempTable wrote to.
            reactantsRef = new DatabaseRef(null, table.getTableName());
        }

        if (reactantsRef != null) {
            return bufferInputTableFromDb(reactantsRef, reactants.getSubsetIds());
        }
        return new MoleculeListWithMeta();
    }

    /**
     * Reads rows in pages of 500 and flattens the pages into one list. Each molecule gets its row
     * id in its additional data under ORIGNAL_ID_PROP, and the header statistics leave out
     * EXCLUDED_PROPS. Any failure, including a missing table, is logged and rethrown as
     * IllegalStateException.
     */
    private MoleculeListWithMeta bufferInputTableFromDb(DatabaseRef config, Collection<Integer> inputIndexes) {
        try {
            final int pageSize = 500;
            TableHandler table = getDbHandler(config.getDbConfigName()).getTable(config.getTableName());
            SimpleField<Integer> cdIdField = SimpleField.byName("cd_id", Integer.class);
            // A null or empty id collection means no condition, so an empty selection reads the
            // whole table, not zero rows.
            SimpleCondition filter = inputIndexes == null || inputIndexes.isEmpty() ? null : cdIdField.in(inputIndexes);
            CloseableIterator<List<ChMolecule>> exportIterator = table.exportData(pageSize, filter, new Order[0]);
            Iterator<ChMolecule> concatenatedIterator = concat(exportIterator);
            try {
                List<ChMolecule> result = Lists.newArrayList(concatenatedIterator);
                for (ChMolecule m : result) {
                    m.getAdditionalData().put(AbstractReactorImportProvider.ORIGNAL_ID_PROP, m.getProcessResult().getRowId());
                }
                // Copied into a linked map so that removals leave the table's own map untouched
                // and the source's iteration order is kept.
                Map<String, HeaderInfo> headers = Maps.newLinkedHashMap(table.listHeaderInfos());
                for (String excludedProp : AbstractReactorImportProvider.EXCLUDED_PROPS) {
                    headers.remove(excludedProp);
                }
                return new MoleculeListWithMeta(result, PropertyStatistics2HeaderInfo.getStats(headers), config);
            } finally {
                // Closed in finally so that the export is released even when reading or header
                // building fails.
                exportIterator.close();
            }
        } catch (Exception e) {
            String errorReadingReactants = "Error while reading reactants.";
            LOG.error(errorReadingReactants, e);
            throw new IllegalStateException(errorReadingReactants, e);
        }
    }

    /**
     * Builds one input per reactant. A list of input configs is used first. An empty list becomes
     * reactantCount empty temp tables, and a shorter list is padded with empty tables: 3 reactants
     * and 1 config gives 2 appended tables. Padding appends to the request's own list, and a
     * longer list is kept as is. Otherwise a single input config is used, and failing that, each
     * stored reactant list is imported into its own temp table. If nothing is found, checkNotNull
     * throws.
     */
    protected final MoleculeListReactorInput getReactorInput(ReactionEnumerationInputRequest request, int reactantCount, ReactionAnalysisStorageAdapter storage,
            AtomicBoolean loadedFlag) {
        List<ReactantsWithSelection> finalInputs = null;
        if (request != null) {
            if (request.getInputConfigs() != null) {
                if (request.getInputConfigs().isEmpty()) {
                    finalInputs = Lists.newArrayList();
                    for (int i = 0; i < reactantCount; i++) {
                        TableInfo table = importToNewTempTable(ImmutableList.<ChMolecule> of());
                        finalInputs.add(new ReactantsWithSelection((String) null, table.getTableName()));
                    }
                } else {
                    finalInputs = request.getInputConfigs();
                }
                // After the empty-list branch the size already equals reactantCount, so this loop
                // only pads a non-empty list.
                for (int i = finalInputs.size(); i < reactantCount; i++) {
                    TableInfo table = importToNewTempTable(ImmutableList.<ChMolecule> of());
                    finalInputs.add(new ReactantsWithSelection((String) null, table.getTableName()));
                }
            } else if (request.getInputConfig() != null) {
                // A single config is not padded to reactantCount.
                finalInputs = ImmutableList.of(request.getInputConfig());
            }
        }

        if (finalInputs == null) {
            Iterable<List<ChMolecule>> inputs = storage.loadReactants(loadedFlag);
            if (inputs != null) {
                finalInputs = Lists.newArrayList();
                for (List<ChMolecule> input : inputs) {
                    TableInfo table = importToNewTempTable(input);
                    finalInputs.add(new ReactantsWithSelection((String) null, table.getTableName()));
                }
            }
        }

        Preconditions.checkNotNull(finalInputs, "Cannot find reactants!");
        // Lists.transform gives a lazy view, so bufferInputTable runs each time an element is
        // read, not here; tables are read when the reactor input accesses them.
        return new MoleculeListReactorInput(Lists.transform(finalInputs, this::bufferInputTable));
    }

    /**
     * The random UUID gives every call a distinct table name. An empty list still creates a table,
     * which serves as an empty reactant slot.
     */
    private TableInfo importToNewTempTable(final List<ChMolecule> reactants) {
        ImportParameters params = new ImportParameters();
        params.setTableName("reactants-" + UUIDUtils.randomUUID());
        ImportResultResponse importResult = getDbHandler(null).importData(new MolListProvider(reactants), params, false);
        return importResult.getTable();
    }

    /**
     * The temp database is used only when the name is null and a temp provider is set; in every
     * other case dbProvider is asked, possibly with a null name.
     */
    protected final DatabaseHandler getDbHandler(final String dbConfigName) {
        if (dbConfigName == null && tempDbProvider != null) {
            return tempDbProvider.getDefaultTempDb().getDatabase(dbConfigName);
        } else {
            return dbProvider.getDatabase(dbConfigName);
        }
    }

    /**
     * Flattens an iterator of pages into one lazy iterator of their elements.
     */
    private static <T> Iterator<T> concat(Iterator<? extends Iterable<T>> iterator) {
        return Iterators.concat(Iterators.transform(iterator, iterable -> iterable.iterator()));
    }

    public void setTempDbProvider(DefaultTempDbProvider tempDbProvider) {
        this.tempDbProvider = tempDbProvider;
    }

    /**
     * The provider must come first because its reactant count sets how many inputs getReactorInput
     * pads to. Both calls pass a null loaded flag, and a ReactionException is rethrown as an
     * illegal state.
     */
    protected List<String> generatePreview(ReactionEnumerationInputRequest request, ImageParameters imageParameters, int limit, long timeout,
            ReactionAnalysisStorageAdapter storage, UriInfo uriInfo) {
        try {
            ReactionEnumerationPreviewProvider provider = getPreviewProvider(request, limit, timeout, storage, null);
            ReactorInput input = getReactorInput(request, provider.getReactantCount(), storage, null);
            return Lists.newArrayList(Iterables.transform(provider.getPreview(input), molecule -> generateImageLink(imageParameters, molecule, uriInfo)));
        } catch (ReactionException e) {
            throw ExceptionHandler.asIllegalState(e.getMessage(), e);
        }
    }

    /**
     * Returns null when there is no field mapper, or when the calculation fails with an exception
     * other than the two rethrown kinds; such failures are logged. An UncheckedExecutionException
     * rethrows its cause as is, and an ExecutionException's cause is wrapped as an illegal state.
     */
    private String generateImageLink(ImageParameters params, Molecule structure, UriInfo uriInfo){
        if (fieldMapper == null) {
            return null;
        }

        try {
            ParameterizedFieldCalculator<String, ChMolecule, ImageParameters> linkCalculator = fieldMapper.getCalculatorFactory().calculatorFromString(
                    IMAGE_LINK_CALCULATOR, String.class, ImageParameters.class);
            // The image parameters are serialized to JSON as the calculator's parameters; the list
            // holds one molecule, so get(0) is its only result.
            return fieldMapper.calculateField(Lists.newArrayList(new ChMolecule(structure)), linkCalculator, WsGsonBuilder.getGson().toJsonTree(params),
                    new FieldMapperContext(uriInfo, null), true).get(0).tryGetResult();
        } catch (UncheckedExecutionException e) {
            throw (RuntimeException) e.getCause();
        } catch (ExecutionException e) {
            throw ExceptionHandler.asIllegalState(e.getCause().getMessage(), e.getCause());
        } catch (Exception e) {
            LOG.warn("Image cannot be generated!", e);
        }
        return null;
    }
}
