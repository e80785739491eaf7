package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2common.dto.ImportResultResponse;

import com.beldetia.reactor.webservice.dto.ReactionEnumerationRequest;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

/**
 * Interface to reaction enumeration webservice.
 */
public interface ReactionEnumerationResource {
    /**
     * Metadata property describing the generator type.
     */
    public static final String GENERATOR_TYPE = "generatorType";

    /**
     * Metadata property value describing the generator type of a reactor generator metadata.
     */
    public static final String GENERATOR_TYPE_VALUE = "reactor";

    /**
     * Metadata property describing the generator parameters.
     */
    public static final String GENERATOR_PARAMS = "generatorParams";

    /**
     * Metadata property containing the reaction schema.
     */
    public static final String GENERATOR_REACTION = "generatorReaction";

    /**
     * Metadata property containing the assigned reactants for the transform.
     */
    public static final String GENERATOR_REACTANTS = "_generatorReactants";

    /**
     * Performs the reaction enumeration.
     * 
     * @param input a {@link ReactionEnumerationRequest}
     * @return an {@link ImportResultResponse} object describing the results of reaction enumeration.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/")
    public ImportResultResponse enumerateReaction(ReactionEnumerationRequest input);
    
    /**
     * Gives back an export URL for the enumeration result in the given format.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/stream/{format}")
    public String enumerateReactionExportUrlGen(@PathParam("format") String format,
        ReactionEnumerationRequest reactionEnumerationRequest, @Context UriInfo uriInfo);
}
