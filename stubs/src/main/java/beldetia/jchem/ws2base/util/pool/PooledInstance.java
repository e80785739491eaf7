/* Stand-in for the host platform's pooled instance: an object borrowed from a pool, given back by close(). */
package beldetia.jchem.ws2base.util.pool;

import java.io.Closeable;

public interface PooledInstance<T> extends Closeable {

    T get();
}
