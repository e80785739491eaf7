/* Stand-in for the host platform's parallel processor: runs one processor over many inputs on an executor. */
package beldetia.jchem.ws2base.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class ParallelProcessor {

    @FunctionalInterface
    public interface Processor<O, I, C> {
        O process(I input, C context) throws Exception;
    }

    private ParallelProcessor() {
    }

    /** One future per input, in input order; without an executor each input is processed at once on this thread. */
    public static <O, I, C> List<Future<O>> processAll(List<? extends I> inputs, Processor<O, I, C> processor, C context, ExecutorService executor) {
        List<Future<O>> futures = Lists.newArrayList();
        for (I input : inputs) {
            FutureTask<O> task = new FutureTask<>(() -> processor.process(input, context));
            if (executor == null) {
                task.run();
            } else {
                executor.execute(task);
            }
            futures.add(task);
        }
        return futures;
    }
}
