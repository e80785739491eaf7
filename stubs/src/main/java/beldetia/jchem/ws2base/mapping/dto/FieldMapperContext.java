/* Stand-in for the host platform's field mapper context: the request (its base URI) the fields are calculated for. */
package beldetia.jchem.ws2base.mapping.dto;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

public class FieldMapperContext {

    private final UriInfo uriInfo;
    private final URI baseUri;

    /** The base URI is taken from the request's UriInfo when given, else from baseUri (both may be null). */
    public FieldMapperContext(UriInfo uriInfo, URI baseUri) {
        this.uriInfo = uriInfo;
        this.baseUri = baseUri;
    }

    public URI getBaseUri() {
        return uriInfo != null ? uriInfo.getBaseUri() : baseUri;
    }
}
