/* Stand-in for the host platform's structure detail service; its paths are used to build links to a cached structure. */
package beldetia.jchem.ws2common.services;

import beldetia.jchem.ws2common.resources.StructureDetailsResource;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

public interface DetailService {

    @Path("detail/{id}")
    StructureDetailsResource getStructureDetails(@PathParam("id") String id);
}
