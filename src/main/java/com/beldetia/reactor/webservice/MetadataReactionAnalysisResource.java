/*
 * Builds a reaction analysis request from a map of JSON metadata and passes it, with the caller's
 * output settings, to the analysis subresource of the reactor service. The constructor stores the
 * reactor and the metadata. Each POST to analyzeReactionMetadata first converts the metadata with
 * requestFromMetadata, then checks and attaches the output config, and then delegates to
 * reactor.analysis().analyze. The metadata must carry the generator type "reactor", a reaction
 * object with a reactionSchema string, and a JSON array of reactant selections.
 */
package com.beldetia.reactor.webservice;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.reactor.webservice.dto.PreviewOutputConfig;
import com.beldetia.reactor.webservice.dto.ReactantsWithSelection;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisRequest;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisResponse;
import com.google.common.collect.Iterables;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

/**
 * Webservice resource for analyzing a reaction from metadata.
 */
public class MetadataReactionAnalysisResource {
    /**
     * Shared Gson instance that turns the reactant JSON array into typed ReactantsWithSelection
     * objects.
     */
    private static final Gson GSON = WsGsonBuilder.getGson();

    private final ReactorService reactor;
    private final Map<String, JsonElement> metadata;

    public MetadataReactionAnalysisResource(ReactorService reactor, Map<String, JsonElement> metadata) {
        this.reactor = checkNotNull(reactor, "Reactor module is required for reaction analysis!");
        // Metadata may be null at this point. A null map is only rejected by checkState when a
        // request arrives, as an IllegalStateException.
        this.metadata = metadata;
    }

    /**
     * Perform reaction analysis using the metadata.
     * 
     * @param outputConfig {@link PreviewOutputConfig}
     * @param uriInfo injected {@link UriInfo}
     * @return {@link ReactionAnalysisResponse}
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public final ReactionAnalysisResponse analyzeReactionMetadata(PreviewOutputConfig outputConfig,
        @Context UriInfo uriInfo) {
        // The metadata is converted before outputConfig is checked, so a metadata error is
        // reported even when outputConfig is also null.
        ReactionAnalysisRequest request = requestFromMetadata(metadata);
        checkArgument(outputConfig != null, "PreviewOutputConfig must be provided for analyze!");
        checkNotNull(reactor, "Reactor module is required for analyzing the generator structures!");
        // Replaces the default PreviewOutputConfig, with limit 5, that every new request starts
        // with.
        request.setOutputConfig(outputConfig);
        return reactor.analysis().analyze(request, uriInfo);
    }

    private static ReactionAnalysisRequest requestFromMetadata(Map<String, JsonElement> data) {
        checkState(data != null, "No metadata found!");
        JsonElement metadataType = data.get(ReactionEnumerationResource.GENERATOR_TYPE);
        // The value must equal "reactor" exactly. If the element is not a primitive, getAsString
        // throws before the check can report its message.
        checkState(metadataType != null && metadataType.getAsString().equals(
            ReactionEnumerationResource.GENERATOR_TYPE_VALUE), "Metadata does not contain input for reactor enumeration!");

        // A missing generatorReaction entry or reactionSchema field is not checked first, so it
        // ends in a NullPointerException.
        String schema = data.get(ReactionEnumerationResource.GENERATOR_REACTION).getAsJsonObject()
            .get("reactionSchema").getAsString();
        // The anonymous TypeToken subclass keeps the generic type List<ReactantsWithSelection>, so
        // Gson builds typed elements instead of maps.
        List<ReactantsWithSelection> reactants = GSON.fromJson(data.get(ReactionEnumerationResource.GENERATOR_REACTANTS),
            new TypeToken<List<ReactantsWithSelection>>() {
                private static final long serialVersionUID = 1L;
            }.getType());

        ReactionAnalysisRequest request = new ReactionAnalysisRequest();
        request.setStructure(schema);
        // An empty list sets neither field. Two or more reactants go to inputConfigs. Exactly one
        // goes to inputConfig, so for [A] inputConfig is A and inputConfigs stays null.
        if (!reactants.isEmpty()) {
            if (reactants.size() > 1) {
                request.setInputConfigs(reactants);
            } else {
                request.setInputConfig(Iterables.getOnlyElement(reactants));
            }
        }
        return request;
    }
}
