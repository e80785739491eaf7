/*
 * Answers a reaction-analysis request. It resolves the reaction, passing the storage adapter to
 * the base-class lookup, and renders the reaction's example and schema through the field mapper.
 * It then enumerates a limited preview of products from the request's reactants and saves the
 * reaction and reactant input, either inline or on the task manager's executor. A shared
 * AtomicBoolean records whether the input came from storage, so the save can skip writing it
 * again. Any exception leaves the method wrapped as an illegal-state error.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.DefaultTempDbProvider;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.dto.FieldCalculatorContext;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.mapping.dto.FieldMapperResult;
import beldetia.reaction.ReactionException;
import beldetia.util.iterator.MoleculeIterator;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.dto.PreviewOutputConfig;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisRequest;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisResponse;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionLibrary;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReactionAnalysisResourceImpl extends ReactorResourceBase implements ReactionAnalysisResource {

    private static final Logger LOG = LoggerFactory.getLogger(ReactionAnalysisResourceImpl.class);

    private static final String NOT_A_VALID_REACTION = "The given structure is not a valid reaction!";

    /**
     * Adapter used to look up earlier input and to save the current one; clearStorage refuses to
     * run when it is null.
     */
    private final ReactionAnalysisStorageAdapter storage;
    private final TaskManager taskManager;

    public ReactionAnalysisResourceImpl(ReactionLibrary reactionLibrary,
                                 FieldMapper fieldMapper,
                                 DatabaseProvider dbProvider,
                                 DefaultTempDbProvider tempDbProvider,
                                 ConcurrentReactorPool reactorPool,
                                 ReactionAnalysisStorageAdapter storage,
                                 TaskManager taskManager) {
        super(reactionLibrary, fieldMapper, dbProvider, tempDbProvider, reactorPool);
        this.storage = storage;
        this.taskManager = taskManager;
    }

    public final ReactionAnalysisResponse analyze(ReactionAnalysisRequest request, UriInfo uriInfo) {
        // A null request is replaced by an empty one, so the option lookups below read defaults
        // instead of failing.
        if (request == null) {
            request = new ReactionAnalysisRequest();
        }
        try {
            AtomicBoolean loadedFlag = new AtomicBoolean(); // If the reaction or the reactants were loaded from storage, they don't need to be re-saved.
            // The same flag goes to the reactant lookup below and finally to save, where a true
            // value makes save return without writing.
            Reaction reaction = getReactionFromRequest(request, storage, loadedFlag);
            // One context built from the request URI, shared by all three field-mapper
            // calculations below.
            FieldMapperContext fieldMapperContext = new FieldMapperContext(uriInfo, null);
            ReactionAnalysisResponse response = new ReactionAnalysisResponse();

            //SET REACTION EXAMPLE
            DisplayOptions reactionExampleDisplayOptions = request.getOutputConfig() == null ? new DisplayOptions() : (request.getOutputConfig().getReactionDisplay() == null ? new DisplayOptions() : request.getOutputConfig().getReactionDisplay());
            // Display options come from the request's reaction display when present, or fresh
            // defaults otherwise; the view is then forced to detailPrimary and image is added to
            // the includes.
            reactionExampleDisplayOptions.setView("detailPrimary");
            reactionExampleDisplayOptions.getInclude().add("image");
            FieldCalculatorContext reactionExampleCalculators = fieldMapper.getCalculators(reactionExampleDisplayOptions, fieldMapperContext);
            FieldMapperResult reactionExampleResult = fieldMapper.calculateFields(ImmutableList.of(reaction.getExample()), reactionExampleCalculators, true);
            // getOnlyElement expects exactly one mapped entry for the single input molecule and
            // throws otherwise; the outer catch turns that into an illegal-state error.
            response.setReactionExample(Iterables.getOnlyElement(reactionExampleResult.getData()));

            //SET REACTION ID and SOURCE
            if (reaction.getSource() != null) {
                response.setSource(reaction.getSource());
                response.setId(reaction.getId());
            }

            //SET NAME AND DESCRIPTION
            response.setName(reaction.getName());
            response.setDescription(reaction.getDescription());

            //SET REACTION SCHEMA
            DisplayOptions reactionSchemaDisplayOptions = request.getOutputConfig() == null ? new DisplayOptions() : (request.getOutputConfig().getReactionDisplay() == null ? new DisplayOptions() : request.getOutputConfig().getReactionDisplay());
            // The schema is mapped separately from the example, asking for structureData instead
            // of image.
            reactionSchemaDisplayOptions.setView("detailPrimary");
            reactionSchemaDisplayOptions.getInclude().add("structureData");
            FieldCalculatorContext reactionSchemaCalculators = fieldMapper.getCalculators(reactionSchemaDisplayOptions, fieldMapperContext);
            FieldMapperResult reactionSchemaResult = fieldMapper.calculateFields(ImmutableList.of(reaction.getSchema()), reactionSchemaCalculators, true);
            response.setReactionSchema(Iterables.getOnlyElement(reactionSchemaResult.getData()));

            //SET PREVIEW
            ReactionEnumerationPreviewProvider provider = null;
            try {
                // The preview limit comes from the output config, or from a default
                // PreviewOutputConfig when none is given; the timeout is passed on from the
                // request.
                provider = getPreviewProvider(reaction, request, (request.getOutputConfig() == null ? new PreviewOutputConfig() : request.getOutputConfig()).getLimit(), request.getTimeout());
            } catch (ReactionException e) {
                response.setError(NOT_A_VALID_REACTION);
                LOG.warn(e.getMessage(), e);
            }

            // Stays null when there is no provider, so save then stores only the reaction schema.
            MoleculeIterator[] inputIteratorsForSave = null;
            if (provider != null) {
                ReactorInput reactorInput = getReactorInput(request, provider.getReactantCount(), storage, loadedFlag);
                // These iterators go to storage; getPreview obtains its own set through
                // createProcessor, passing the reactant count instead of null.
                inputIteratorsForSave = reactorInput.getInputIterators(null);
                DisplayOptions previewDisplayOptions = request.getOutputConfig() == null ? new DisplayOptions() : (request.getOutputConfig().getPreviewDisplay() == null ? new DisplayOptions() : request.getOutputConfig().getPreviewDisplay());
                previewDisplayOptions.setView("detailPrimary");
                FieldCalculatorContext previewCalculators = fieldMapper.getCalculators(previewDisplayOptions, fieldMapperContext);

                // Lists.transform gives a lazy view, so each preview molecule is converted to
                // ChMolecule as the field mapper reads it.
                List<ChMolecule> preview = Lists.transform(provider.getPreview(reactorInput), ChMolecule.fromMolecule());
                FieldMapperResult previewResult = fieldMapper.calculateFields(preview, previewCalculators, true);
                response.setReactantCount(provider.getReactantCount());
                response.setReactants(reactorInput.getReactantDatabaseRefs());
                response.setPreview(previewResult.getData());
            }
            // With asynchronous storage the response returns without waiting for the save, and
            // failures there are only logged by the adapter.
            if (request.isAsyncStorage()) {
                storage.saveAsync(reaction, inputIteratorsForSave, loadedFlag.get(), taskManager.getExecutor2());
            } else {
                storage.save(reaction, inputIteratorsForSave, loadedFlag.get());
            }
            return response;
        } catch (Exception e) {
            // Every exception here, including one thrown by a synchronous save, is rethrown
            // through ExceptionHandler.asIllegalState.
            throw ExceptionHandler.asIllegalState(e);
        }
    }

    public void clearStorage() {
        if (storage == null) throw new IllegalStateException("This ReactionAnalysisResource does not use any storage");
        storage.clear();
    }
}
