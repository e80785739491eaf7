package com.beldetia.reactor.webservice.library.api;

import beldetia.formats.MolFormatException;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

public interface ModifiableReactionLibrary extends ReactionLibrary {

	/**
	 * Save reaction schema to system library.
	 * 
	 * @param reaction
	 *            the saved reaction schema
	 * @param uri
	 *            Context of the library API
	 * @return {@code Reaction} if save operation was success, or {@code null} if save operation is not supported on
	 *         <table border='1'>
	 *         <tr>
	 *         <th>HTTP STATUS</th>
	 *         <th>Media type(s)</th>
	 *         <th>Description</th>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 200}</td>
	 *         <td>{@link MediaType#APPLICATION_JSON}</td>
	 *         <td>Reaction schema saved to system library.</td>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 400}</td>
	 *         <td>&nbsp;</td>
	 *         <td>The request was malformed.</td>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 501}</td>
	 *         <td>&nbsp;</td>
	 *         <td>Library does not support save operation.</td>
	 *         </tr>
	 *         </table>
	 * @throws MolFormatException
	 *             if the given molecule format invalid
	 */
	@POST
	@Path("/save")
	@Produces(MediaType.APPLICATION_JSON)
	public Reaction saveReactionSchema(ReactionSchemaRequest reaction, @Context UriInfo uri) throws MolFormatException;

	/**
	 * Edit a reaction schema to system library.
	 * 
	 * @param id
	 *            the saved reaction schema index
	 * @param reaction
	 *            the edited reaction schema
	 * @param uri
	 *            Context of the library API
	 * @return {@code Reaction} if edit operation was success, or {@code null} if edit operation is not supported on
	 *         <table border='1'>
	 *         <tr>
	 *         <th>HTTP STATUS</th>
	 *         <th>Media type(s)</th>
	 *         <th>Description</th>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 200}</td>
	 *         <td>{@link MediaType#APPLICATION_JSON}</td>
	 *         <td>Reaction schema edited.</td>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 400}</td>
	 *         <td>&nbsp;</td>
	 *         <td>The request was malformed.</td>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 501}</td>
	 *         <td>&nbsp;</td>
	 *         <td>Library does not support edit operation.</td>
	 *         </tr>
	 *         </table>
	 * @throws MolFormatException
	 *             if the given molecule format invalid
	 */
	@POST
	@Path("/edit/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Reaction editReactionSchema(@PathParam("id") int id, ReactionSchemaRequest reaction, @Context UriInfo uri)
			throws MolFormatException;

	/**
	 * Delete a reaction schema from system library.
	 * 
	 * @param id
	 *            the saved reaction schema index
	 */
	@POST
	@Path("/delete/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public void deleteReactionSchema(@PathParam("id") int id);

	/**
	 * The reaction system library can have multiple saveable locations. Sometimes it makes sense to allow moving reactions saved in one location to another.
	 * 
	 * @param reaction
	 *            The reaction that needs to be moved.
	 * @param uri
	 *            Context of the library API
	 * @return {@code Reaction} if operation was not success, or {@code null} if not supported on
	 *         <table border='1'>
	 *         <tr>
	 *         <th>HTTP STATUS</th>
	 *         <th>Media type(s)</th>
	 *         <th>Description</th>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 200}</td>
	 *         <td>{@link MediaType#APPLICATION_JSON}</td>
	 *         <td>Reaction operated.</td>
	 *         </tr>
	 *         <tr>
	 *         <td>{@code 501}</td>
	 *         <td>&nbsp;</td>
	 *         <td>Library does not support operation.</td>
	 *         </tr>
	 *         </table>
	 * @throws MolFormatException
	 *             if the given molecule format invalid
	 */
	@POST
	@Path("/operation")
	@Produces(MediaType.APPLICATION_JSON)
	public Reaction modifiy(ReactionSchemaRequest reaction, @Context UriInfo uri) throws MolFormatException;

}
