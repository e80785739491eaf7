/* Stand-in for the host platform's StaticDownloadCache: keeps generated downloads under a random key
 * for the host's download route (PATH/{key} under the base URI). */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public final class StaticDownloadCache {

    public static final String PATH = "download";

    private static final Cache<String, ResponseWithFileName> CACHE = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.HOURS).maximumSize(100).build();

    private StaticDownloadCache() {
    }

    /**
     * Stores the response's content and returns its absolute download URL.
     */
    public static String generateExportUrl(Response response, UriInfo uriInfo) {
        Preconditions.checkArgument(response.getEntity() instanceof ResponseWithFileName, "The response holds no download content!");
        String key = UUIDUtils.randomUUID();
        CACHE.put(key, (ResponseWithFileName) response.getEntity());
        return uriInfo.getBaseUriBuilder().path(PATH).path(key).build().toString();
    }

    /**
     * The content stored under the key, or null when unknown or expired.
     */
    public static ResponseWithFileName get(String key) {
        return CACHE.getIfPresent(key);
    }
}
