/* Stand-in for the host platform's global cache: objects (structures, exports) kept by key for later requests. */
package beldetia.jchem.ws2base;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

public class GlobalCache {

    private final Cache<String, Object> cache;

    public GlobalCache() {
        this(10000);
    }

    public GlobalCache(long maxSize) {
        cache = CacheBuilder.newBuilder().maximumSize(maxSize).build();
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    /** The value kept under the key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) cache.getIfPresent(key);
    }
}
