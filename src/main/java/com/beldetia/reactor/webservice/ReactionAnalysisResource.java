package com.beldetia.reactor.webservice;

import com.beldetia.reactor.webservice.dto.ReactionAnalysisRequest;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisResponse;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

/**
 * Interface to reaction analyse webservice.
 */
public interface ReactionAnalysisResource {
    /**
     * Performs the reaction operation analysing.
     * 
     * @param input request input
     * @param uriInfo injected {@link UriInfo}
     * @return {@link ReactionAnalysisResponse}
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public ReactionAnalysisResponse analyze(ReactionAnalysisRequest input, @Context UriInfo uriInfo);

    /**
     * Reached as /analyze/clearStorage through ReactorService.analysis(). It takes no request body
     * and returns no entity.
     */
    @POST
    @Path("/clearStorage")
    public void clearStorage();
}
