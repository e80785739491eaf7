/* Stand-in for the host platform's CloseableIterator: an iterator over a resource that must be closed. */
package beldetia.jchem.ws2chapi.util;

import java.io.Closeable;
import java.util.Iterator;

public interface CloseableIterator<T> extends Iterator<T>, Closeable {
}
