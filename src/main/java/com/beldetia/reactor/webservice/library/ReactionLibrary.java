/*
 * JAX-RS resource contract serving JSON: a reaction list filtered by optional name and tag query
 * parameters, one detailed reaction by source and id, and the combined mechanism and
 * functional-group hierarchy.
 */
package com.beldetia.reactor.webservice.library;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

public interface ReactionLibrary {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<Reaction> getReactions(@QueryParam("name") String name, @QueryParam("tag") String tag);

    /**
     * Without path values the source defaults to cxn and the id to 0.
     */
    @GET
    @Path("/{source}/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public DetailedReaction getReactionById(@DefaultValue("cxn") @PathParam("source") String source,
            @DefaultValue("0") @PathParam("id")int id, @Context UriInfo ui);

    @GET
    @Path("/hierarchy")
    @Produces(MediaType.APPLICATION_JSON)
    public ReactionTypeHierarchy getReactionTypeHierarchy();

}
