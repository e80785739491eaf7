/* Stand-in for the host platform's ordered processor factory. */
package beldetia.jchem.ws2base.util.orderedprocessor;

import beldetia.jchem.ws2base.util.ParallelProcessor;

import java.util.concurrent.ExecutorService;

public interface OrderedProcessorFactory {

    <O, I, C> OrderedProcessor<O, I, C> newProcesor(ExecutorService executor, ParallelProcessor.Processor<O, I, C> processor);
}
