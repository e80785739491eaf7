/* Stand-in for the host platform's ordered processor factory: buffered, ordered processing on an executor. */
package beldetia.jchem.ws2base.util.orderedprocessor;

import beldetia.jchem.ws2base.util.ParallelProcessor;

import com.google.common.collect.AbstractIterator;
import com.google.common.util.concurrent.Futures;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DefaultOrderedProcessorFactory implements OrderedProcessorFactory {

    @Override
    public <O, I, C> OrderedProcessor<O, I, C> newProcesor(ExecutorService executor, ParallelProcessor.Processor<O, I, C> processor) {
        return (input, context, bufferSize) -> new AbstractIterator<O>() {
            private final Deque<Future<O>> pending = new ArrayDeque<>();

            @Override
            protected O computeNext() {
                // The input is read on the consumer's thread; only the processing runs on the executor.
                while (pending.size() < Math.max(bufferSize, 1) && input.hasNext()) {
                    I item = input.next();
                    pending.add(executor.submit(() -> processor.process(item, context)));
                }
                if (pending.isEmpty()) {
                    return endOfData();
                }
                try {
                    return Futures.getUnchecked(pending.poll());
                } catch (RuntimeException e) {
                    pending.forEach(f -> f.cancel(true));
                    pending.clear();
                    throw e;
                }
            }
        };
    }
}
