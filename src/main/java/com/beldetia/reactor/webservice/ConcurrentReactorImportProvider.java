/*
 * Runs the enumeration on a pooled ConcurrentReactorProcessor that is borrowed in the constructor
 * and configured with the reaction and the input's per-reactant iterators. enumerateAllInputs
 * wraps repeated react() calls in a lazy iterator of product arrays and hands it to the base
 * class's pushMolecules. The pooled instance is closed at end of data, on a ReactionException and
 * again in the finally block, which relies on repeated closes doing nothing. Progress reported to
 * the callback only rises and is scaled by progressMax.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.reaction.ConcurrentReactorProcessor;
import beldetia.reaction.ReactionException;
import beldetia.reaction.Reactor;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConcurrentReactorImportProvider extends AbstractReactorImportProvider {

    /**
     * Passed to the pool's prepareWith as the reactor mode for the reactant iterators.
     */
    static final int REACTOR_MODE = 1;

    private final PooledInstance<ConcurrentReactorProcessor> reactor;
    private final int reactantCount;

    private static final Logger LOG = LoggerFactory.getLogger(AbstractReactorImportProvider.class);

    ConcurrentReactorImportProvider(RxnMolecule schema, ReactorInput input, TaskManager taskManager, ConcurrentReactorPool reactorPool) throws ReactionException {
        this(buildReactor(schema), input, taskManager, reactorPool);
    }

    ConcurrentReactorImportProvider(Reactor reactor, ReactorInput input, TaskManager taskManager, ConcurrentReactorPool reactorPool) {
        super(taskManager, input);
        // The count is read from the reaction before borrowing, so the input builds exactly that
        // many iterators.
        reactantCount = reactor.getReaction().getReactantCount();
        try {
            this.reactor = reactorPool.prepareWith(
                    reactor,
                    input.getInputIterators(reactantCount),
                    REACTOR_MODE);
        } catch (Exception e) {
            // Any failure while building iterators or borrowing and configuring the processor is
            // rethrown unchecked.
            throw ExceptionHandler.asIllegalState(e);
        }
    }

    @Override
    protected PropertiesStatistics enumerateAllInputs(MoleculeOutputStream out, final double progressMax) {
        final Iterator<Iterator<Molecule>> input = new AbstractIterator<Iterator<Molecule>>() {

            // The highest progress fraction reported so far; updates are synchronized so
            // concurrent callers cannot lower it.
            private volatile double lastProgress = 0.0;

            private synchronized void updateProgress(double reactorProgress) {
                // The value is kept monotonic and capped at 1. If 0.4 was reported and the reactor
                // says 0.3, 0.4 stays; a reading of 1.2 becomes 1.0. With progressMax 100, 0.4 is
                // reported as 40.
                final double progress = Math.min(Math.max(reactorProgress, lastProgress), 1.0);
                ConcurrentReactorImportProvider.this.setProgress(progress * progressMax);
                lastProgress = progress;
            }

            @Override
            protected Iterator<Molecule> computeNext() {
                try {
                    Iterator<Molecule> next;
                    // Each react() call yields one array of products, which becomes one inner
                    // iterator; null marks exhaustion.
                    Molecule[] result = reactor.get().react();
                    // Cancellation is checked only after react() returns, so the result computed
                    // at that point is discarded. Progress is set to the maximum even when the run
                    // was cancelled.
                    if (isCancelled() || result == null) {
                        setProgress(progressMax);
                        try {
                            reactor.close();
                        } catch (IOException e) {
                            LOG.error(e.getMessage(), e);
                        }
                        return endOfData();
                    } else {
                        next = Arrays.asList(result).iterator();
                    }
                    // Progress is read after the result is taken, so it reflects the work done so
                    // far.
                    updateProgress(reactor.get().getProgress());
                    return next;
                } catch (ReactionException e) {
                    try {
                        reactor.close();
                    } catch (IOException e1) {
                        LOG.error(e1.getMessage(), e1);
                    }
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        };

        try {
            return pushMolecules(out, Iterators.concat(input));
        } finally {
            // Released here too when writing or react() fails; a second close does nothing.
            try {
                reactor.close();
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    @Override
    protected int getReactantCount() {
        return reactantCount;
    }

}
