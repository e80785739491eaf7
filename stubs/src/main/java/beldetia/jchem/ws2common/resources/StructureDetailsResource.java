/* Stand-in for the host platform's structure details resource; its path names one calculated field of a structure. */
package beldetia.jchem.ws2common.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

public interface StructureDetailsResource {

    @GET
    @Path("fields/{fieldPath}")
    Response field(@PathParam("fieldPath") String fieldPath);
}
