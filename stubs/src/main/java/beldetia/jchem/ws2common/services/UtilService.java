/* Stand-in for the host platform's utility service root; only its path is used to build links. */
package beldetia.jchem.ws2common.services;

import javax.ws.rs.Path;

@Path("/util")
public interface UtilService {
}
