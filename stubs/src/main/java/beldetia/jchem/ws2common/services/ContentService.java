/* Stand-in for the host platform's content service; its path is the image link of a cached structure. */
package beldetia.jchem.ws2common.services;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

public interface ContentService {

    @GET
    @Path("image/{id}")
    Response displayImageWithQueryParams(@PathParam("id") String id, @QueryParam("type") String type,
            @QueryParam("width") Integer width, @QueryParam("height") Integer height);
}
