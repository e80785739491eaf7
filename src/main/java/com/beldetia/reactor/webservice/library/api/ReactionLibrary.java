package com.beldetia.reactor.webservice.library.api;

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

/**
 * Read-only endpoints of a reaction library. "/hierarchy" is a literal segment, and JAX-RS prefers
 * literal segments over the "/{source}" template, so a library named "hierarchy" cannot be reached
 * by that path. The id is bound to an int, so a value that cannot be parsed yields 404. Width and
 * height are boxed, so they are null when not sent. Either list method may return null or an empty
 * list when nothing matches.
 */
public interface ReactionLibrary {

	/**
	 * Get the complete hierarchy of reaction tags. This can be use on list the known tags of reactions. An
	 * implementation should return the reaction tags that are currently available on this reaction library. Note,
	 * that reaction enabling tags is arbitrary, that means an implementation could return a subset or a superset of
	 * the current tags.
	 * 
	 * @return List of known (or useable) reaction tags or NULL if this function not supported on
	 *         <table border='1'>
	 *         <tr>
	 *         <th>HTTP STATUS</th>
	 *         <th>Media type(s)</th>
	 *         <th>Description</th>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 200}</td>
	 *         <td>{@link MediaType#APPLICATION_JSON}</td>
	 *         <td>Tag hierarchy assembled.</td>
	 *         </tr>
	 *         </table>
	 */
	@GET
	@Path("/hierarchy")
	@Produces(MediaType.APPLICATION_JSON)
	public ReactionTypeHierarchy getReactionTypeHierarchy();

	/**
	 * Get reactions from this library
	 *
	 * @param name The regular expression for reaction name. This parameter is common in all reaction libraries.
	 * @param tag
	 *            A coma separated list of tags can be specified. The search will be restricted to those reaction which
	 *            has all of the specified tag. May be NULL or an empty String, the search is not restricted in this
	 *            case.
	 * @param info
	 *            Context of the library API
	 * @return the list of reaction that fulfill the search criteria. Method can return NULL or an empty list in stead
	 *         of throwing NOT FOUND.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<Reaction> getReactions(@QueryParam("name") String name, @QueryParam("tag") String tag,
									   @Context UriInfo info);

	/**
	 * Get reactions with filtering.
	 *
	 * @param library
	 *            The index of the requested library.
	 * @param info
	 *            Context of the library API
	 */
	@GET
	@Path("/{source}")
	@Produces(MediaType.APPLICATION_JSON)
	public List<Reaction> getReactions(@PathParam("source") String library, @Context UriInfo info);

	/**
	 * Get reaction schema file.
	 * 
	 * @param library
	 *            The index of the requested library.
	 * @param index
	 *            The index of the requested reaction schema file.
	 * @param width
	 *            The queried predefined width of the reaction schema image, it might be NULL.
	 * @param height
	 *            The queried predefined height of the reaction schema image, it might be NULL.
	 * @param info
	 *            Context of the library API
	 * @return {@link Reaction} or <code>404</code> if the reaction schema with given id does not exist on requested
	 *         library.
	 */
	@GET
	@Path("/{source}/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Reaction getReactionById(@DefaultValue("cxn") @PathParam("source") String library,
			@DefaultValue("0") @PathParam("id") int index, @QueryParam("width") Integer width,
			@QueryParam("height") Integer height, @Context UriInfo info);

}
