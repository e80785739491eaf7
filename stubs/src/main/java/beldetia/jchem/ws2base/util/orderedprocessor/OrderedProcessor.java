/* Stand-in for the host platform's ordered processor: processes an iterator's items in parallel, yielding results in input order. */
package beldetia.jchem.ws2base.util.orderedprocessor;

import java.util.Iterator;

public interface OrderedProcessor<O, I, C> {

    /** Keeps up to bufferSize items in work ahead of the consumer; a failed item ends iteration with UncheckedExecutionException. */
    Iterator<O> createBufferedProcessor(Iterator<I> input, C context, int bufferSize);
}
