package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.reaction.ReactionException;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

/**
 * JAX-RS resource contract; both endpoints take a POST body and answer JSON.
 */
public interface ReactorService {
    
    /**
     * Runs a reaction enumeration according to the parameters defined in the request.
     * 
     * @param request the parameters of the reaction enumeration
     * @return the result of the enumeration import.
     * @throws ReactionException 
     */
    @POST
    @Path("/enumerate")
    @Produces(MediaType.APPLICATION_JSON)    
    ImportResultResponse runReactor(ReactionEnumerationRequest request) throws ReactionException;
    
    /**
     * Runs a sample generation in order to give a quick preview for a reaction enumeration.
     * 
     * @param request the parameters of the reaction enumeration
     * @return a list of generated molecules.
     * @throws ReactionException 
     */
    @POST
    @Path("/preview")
    @Produces(MediaType.APPLICATION_JSON)
    List<String> generatePreview(PreviewRequest request, @Context UriInfo uriInfo) throws ReactionException;
}
