/*
 * Runs reaction enumeration as a blocking web call in two forms: importing the products into a
 * configured database table, or streaming them in a chosen format and returning a download URL.
 * Both entry points submit a background task to the shared TaskManager under the request's monitor
 * id and then wait for its result, so progress can be followed while the caller blocks. Inside
 * each task the reaction is resolved, a Reactor is built from its schema, reactant inputs are read
 * to match its reactant count, and a ConcurrentReactorImportProvider with post-filters produces
 * the molecules.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.importer.util.ImportMonitorWrapper;
import beldetia.jchem.monitor.api.BackgroundTask;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.monitor.api.TaskProgress;
import beldetia.jchem.monitor.api.TaskResult;
import beldetia.jchem.simpledb.DefaultTempDbProvider;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.ImportCapable;
import beldetia.jchem.webservice2.util.ImportMoleculeResponseHelper;
import beldetia.jchem.webservice2.util.exporter.MoleculeOutputStreamProvicerFactory;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.util.ResponseWithFileName;
import beldetia.jchem.ws2base.util.StaticDownloadCache;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStreamProvider;
import beldetia.jchem.ws2chapi.importer.UpdatingImportProgress;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.reaction.Reactor;
import beldetia.struc.Molecule;

import com.beldetia.connect.common.serialization.DefaultGsonBuilder;
import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.dto.ReactantsWithSelection;
import com.beldetia.reactor.webservice.dto.ReactionEnumerationRequest;
import com.beldetia.reactor.webservice.filter.ByProductFilter;
import com.beldetia.reactor.webservice.filter.SingleHeavyAtomFilter;
import com.beldetia.reactor.webservice.filter.SubstructureFilter;
import com.beldetia.reactor.webservice.formatter.HitColoringAndAlignmentFormatter;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionLibrary;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReactionEnumerationResourceImpl extends ReactorResourceBase implements ReactionEnumerationResource {

    private static final Logger LOG = LoggerFactory.getLogger(ReactionEnumerationResourceImpl.class);

    /**
     * Passed to the preview, reaction lookup and reactant-input calls so they all read from the
     * same storage.
     */
    private final ReactionAnalysisStorageAdapter storage;
    /**
     * Runs both enumeration tasks and is also handed to each ConcurrentReactorImportProvider.
     */
    private final TaskManager taskManager;
    /**
     * Used only to create the output stream provider for exports.
     */
    private final GlobalCache globalCache;

    ReactionEnumerationResourceImpl(ReactionLibrary reactionLibrary,
                                    FieldMapper fieldMapper,
                                    DatabaseProvider dbProvider,
                                    DefaultTempDbProvider tempDbProvider,
                                    ConcurrentReactorPool reactorPool,
                                    ReactionAnalysisStorageAdapter storage,
                                    TaskManager taskManager,
                                    GlobalCache globalCache) {
        super(reactionLibrary, fieldMapper, dbProvider, tempDbProvider, reactorPool);
        this.storage = storage;
        this.taskManager = taskManager;
        this.globalCache = globalCache;
    }

    @Override
    public ImportResultResponse enumerateReaction(final ReactionEnumerationRequest request) {

        // Checked before anything is submitted, because the import target is looked up from
        // outputConfig on the next line.
        Preconditions.checkArgument(request.getOutputConfig() != null,
                "outputConfig is required for reaction enumeration (target of the enumeration)!");

        // Resolved on the calling thread and captured by the task lambda.
        final ImportCapable target = getEnumerationTarget(request);

        try {
            // Progress is created or reset under the request's monitor id, so a repeated id reuses
            // the same progress entry.
            TaskProgress<? extends UpdatingImportProgress> progress = taskManager.createOrResetProgress(ImportMonitorWrapper.class, request.getMonitorId());
            BackgroundTask<ImportResultResponse, UpdatingImportProgress> enumerationTask = taskManager.submit((taskInput, taskProgress) -> {
                // The request passed to submit comes back here as the task input and is cast back.
                ReactionEnumerationRequest enumerationRequest = (ReactionEnumerationRequest) taskInput;

                // Runs before any reactor work, so a reaction that yields no preview products ends
                // the task early.
                checkPreview(enumerationRequest);

                Reaction reaction = getReactionFromRequest(enumerationRequest, storage, null);
                Reactor reactor = buildReactor(reaction.getSchema());

                // The reactor's reactant count sets how many reactant inputs are read from the
                // request.
                final MoleculeListReactorInput input = getReactorInput(enumerationRequest, reactor.getReactantCount(), storage, null);

                final ImportParameters importParams = buildImportParameters(enumerationRequest);

                // Changes the reaction object itself (MRV schema and example, cleared image URL)
                // before it is serialized into the import metadata.
                fillMetadata(importParams, reaction, input);

                final AbstractReactorImportProvider reactorImportProvider =
                        new ConcurrentReactorImportProvider(reactor, input, taskManager, reactorPool);

                // Column mappings come from the provider's headers, so product properties land in
                // table columns.
                importParams.getColumnMappings().addAll(PropertyStatistics2HeaderInfo
                        .extractPropertyMapping(reactorImportProvider.getColumnHeaders()));

                // readMol gives the optional substructure query, and addFilters only adds the
                // substructure filter when it is non-null.
                addFilters(reactorImportProvider, readMol(enumerationRequest.getSubstructureFilterMrv()), reaction);

                final ImportResultResponse importResponse =
                        target.importData(reactorImportProvider, importParams, true);
                return TaskResult.success(importResponse, taskProgress);

            }, request, progress, request.getMonitorId(), true);

            // Blocks the request thread until the background task finishes.
            return enumerationTask.waitForResult();
        } catch (UncheckedExecutionException e) {
            // The wrapped cause is rethrown as it is, so runtime errors thrown inside the task
            // reach the caller without an extra wrapper.
            throw (RuntimeException) e.getCause();
        } catch (ExecutionException e) {
            // Other task failures, such as the preview Exception from checkPreview, are passed
            // through ExceptionHandler.asIllegalState.
            throw ExceptionHandler.asIllegalState(e.getCause());
        } catch (Exception e) {
            throw ExceptionHandler.asIllegalState(e);
        }
    }


    private void checkPreview(ReactionEnumerationRequest request) throws Exception {
        // Only runs when the request asks for it; an empty preview list aborts the enumeration
        // with a checked Exception.
        if (request.isCheckPreview() && generatePreview(request, new ImageParameters(), 10, 0L, storage, null).isEmpty()) {
            throw new Exception("The selected reaction did not provide results on the provided reactants!");
        }
    }

    private ImportCapable getEnumerationTarget(ReactionEnumerationRequest request) {
        return getDbHandler(request.getOutputConfig().getDbConfigName());
    }

    /**
     * Every provider gets the byproduct and single-heavy-atom filters; the byproduct list is null
     * when the reaction has no BYPRODUCT property. A substructure query also adds a
     * SubstructureFilter and replaces the formatter with hit coloring and alignment for that
     * query.
     */
    private static void addFilters(AbstractReactorImportProvider provider, Molecule substructure, Reaction reaction) {
        final Optional<List<Integer>> byproduct = reaction.get(ReactionProperty.BYPRODUCT).getAsIntegerList();
        provider.addPostFilter(new ByProductFilter(byproduct.orNull()));
        provider.addPostFilter(new SingleHeavyAtomFilter());
        if (substructure != null) {
            provider.addPostFilter(new SubstructureFilter(substructure));
            provider.setMoleculeFormatter(new HitColoringAndAlignmentFormatter(substructure));
        }
    }

    private static ImportParameters buildImportParameters(ReactionEnumerationRequest request) {
        ImportParameters importParams = new ImportParameters();
        importParams.setTableName(request.getOutputConfig().getTableName());
        importParams.setMonitorId(request.getMonitorId());
        return importParams;
    }

    /**
     * Each reactant list is turned into MRV strings with no selection. The outer list is a lazy
     * Lists.transform view, so conversion happens when Gson walks it in fillMetadata.
     */
    private static List<ReactantsWithSelection> serializeReactants(MoleculeListReactorInput input) {
        return Lists.transform(input.getInputs(), withMeta -> {
            final List<String> reactants = Lists.newArrayList(Lists.transform(withMeta.getMolecules(), ChMolecule.toFormat("mrv")));
            return new ReactantsWithSelection(reactants, null);
        });
    }

    /**
     * Puts four entries into the import's additional data: the generator type, the reaction as
     * JSON, the reactants as MRV and a JSON null for parameters.
     */
    private static void fillMetadata(ImportParameters params, Reaction reaction, MoleculeListReactorInput input) throws IOException {
        Gson gson = DefaultGsonBuilder.getGson();
        Stopwatch timer = Stopwatch.createStarted();
        params.getAdditionalData().put(GENERATOR_TYPE, new JsonPrimitive(GENERATOR_TYPE_VALUE));
        // Schema and example are converted to MRV before serialization, and the image URL is
        // cleared so it is left out of the stored JSON.
        reaction.setReactionSchema(reaction.getReactionSchema("mrv", true));
        reaction.setReactionExample(reaction.getReactionExample("mrv", true));
        reaction.setImageURL(null);
        params.getAdditionalData().put(GENERATOR_REACTION, gson.toJsonTree(reaction));
        params.getAdditionalData().put(GENERATOR_REACTANTS, gson.toJsonTree(serializeReactants(input)));
        params.getAdditionalData().put(GENERATOR_PARAMS, gson.toJsonTree(null));
        // Stopwatch's string form gives the time taken since the timer started above.
        LOG.info("reactor metadata serialization time: {}", timer);
    }

    @Override
    public String enumerateReactionExportUrlGen(String format, ReactionEnumerationRequest request, UriInfo uriInfo) {
        try {

            // Created before submitting, so the format is resolved before any enumeration work
            // begins.
            MoleculeOutputStreamProvider outputStreamProvider =
                    MoleculeOutputStreamProvicerFactory.createProvider(format, globalCache);

            TaskProgress<? extends UpdatingImportProgress> progress = taskManager.createOrResetProgress(ImportMonitorWrapper.class, request.getMonitorId());
            BackgroundTask<Response, UpdatingImportProgress> enumerationTask = taskManager.submit((taskInput, taskProgress) -> {
                ReactionEnumerationRequest enumerationRequest = (ReactionEnumerationRequest) taskInput;

                checkPreview(enumerationRequest);

                Reaction reaction = getReactionFromRequest(enumerationRequest, storage, null);
                Reactor reactor = buildReactor(reaction.getSchema());

                final MoleculeListReactorInput input = getReactorInput(enumerationRequest, reactor.getReactantCount(), storage, null);

                final AbstractReactorImportProvider reactorImportProvider =
                        new ConcurrentReactorImportProvider(reactor, input, taskManager, reactorPool);

                addFilters(reactorImportProvider, readMol(enumerationRequest.getSubstructureFilterMrv()), reaction);

                // The file name is built from the base name "reactionEnumeration" and the
                // requested format.
                Response response = ImportMoleculeResponseHelper.createStreamingResponse(ResponseWithFileName.getFileName("reactionEnumeration", format), reactorImportProvider, outputStreamProvider);
                return TaskResult.success(response, taskProgress);

            }, request, progress, request.getMonitorId(), true);

            // The streaming response from the task and the request's UriInfo are passed to
            // StaticDownloadCache.generateExportUrl, and its result is returned.
            return StaticDownloadCache.generateExportUrl(enumerationTask.waitForResult(), uriInfo);
        } catch (UncheckedExecutionException e) {
            throw (RuntimeException) e.getCause();
        } catch (ExecutionException e) {
            throw ExceptionHandler.asIllegalState(e.getCause());
        } catch (Exception e) {
            throw ExceptionHandler.asIllegalState(e);
        }
    }
}
