package com.beldetia.reactor.webservice;

import com.beldetia.reactor.webservice.dto.ReactionAnalysisRequest;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

/**
 * Root resource of the Reactor webservice
 */
public interface ReactorService {
    /**
     * Generates a preview of the reaction.
     * 
     * @param input request input
     * @param uriInfo injected {@link UriInfo}
     * @return the preview structures
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/preview")
    List<String> generatePreview(ReactionAnalysisRequest input, @Context UriInfo uriInfo);

    /**
     * Gets the {@link ReactionAnalysisResource} WS subpath.
     * 
     * @return {@link ReactionAnalysisResource}
     */
    @Path("/analyze")
    ReactionAnalysisResource analysis();

    /**
     * Gets the {@link ReactionEnumerationResource} WS subpath.
     * 
     * @return {@link ReactionEnumerationResource}
     */
    @Path("/enumerate")
    ReactionEnumerationResource enumerate();
}
