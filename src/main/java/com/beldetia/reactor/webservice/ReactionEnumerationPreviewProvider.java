/*
 * Produces a bounded sample of products from a reaction and its reactant input. getPreview borrows
 * a pooled concurrent processor and calls react() repeatedly until a timeout, a null batch, an
 * error, or until it has collected a few times more results than needed. Each batch passes through
 * the post-filters and the optional formatter. The collected list is then thinned to the limit by
 * taking entries spread across it.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.reaction.ConcurrentReactorProcessor;
import beldetia.reaction.ReactionException;
import beldetia.reaction.Reactor;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.filter.MoleculeFilter;
import com.beldetia.reactor.webservice.filter.MoleculeFilterCollection;
import com.beldetia.reactor.webservice.formatter.MoleculeFormatter;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReactionEnumerationPreviewProvider {
	
	private static final String ERROR_DURING_REACTION_ENUMERATION = "Error during reaction enumeration.";

    /**
     * The provider takes an overhead of the final results in order to provide
     * more diversified results.
     */
    private static final int OVERHEAD = 3;

    /**
     * Its result type is set to 1 in the constructor, before any processing.
     */
    private final Reactor reactor;

    /**
     * Number of molecules a preview returns; also scales the collection target of OVERHEAD *
     * limit.
     */
    private final int limit;

    /**
     * Milliseconds, compared against System.currentTimeMillis differences; zero or a negative
     * value disables the timeout.
     */
    private final long timeout;

    private final ConcurrentReactorPool reactorPool;

    private static final Logger LOG = LoggerFactory.getLogger(ReactionEnumerationPreviewProvider.class);

    /**
     * Post-filters applied to each batch; starts empty and grows through addPostFilter.
     */
    private MoleculeFilterCollection filters = new MoleculeFilterCollection();

    /**
     * When null, filtered molecules are returned unchanged.
     */
    private MoleculeFormatter formatter = null;

    ReactionEnumerationPreviewProvider(Reactor reactor, int limit, long timeout, ConcurrentReactorPool reactorPool) {
        this.reactor = reactor;
        this.reactor.setResultType(1);
        this.limit = limit;
        this.timeout = timeout;
        this.reactorPool = reactorPool;
    }

    public List<Molecule> getPreview(ReactorInput input) {
        List<Molecule> enumerationResults = Lists.newArrayList();
        // Closed in the finally block on every path out of getPreview; an IOException from close
        // is ignored.
        PooledInstance<ConcurrentReactorProcessor> processor = createProcessor(input);
        try {
            long start = System.currentTimeMillis();
            Molecule[] result = null;
            try {
                result = processor.get().react();
            } catch (ReactionException e) {
                LOG.error(ERROR_DURING_REACTION_ENUMERATION, e);
            }
            // Stops on timeout, once OVERHEAD * limit results are collected, or when react()
            // returns null or fails. Whole batches are added, so the list can exceed the bound;
            // e.g. limit 10 aims for about 30. A failing first react() leaves result null and
            // yields an empty preview.
            while (!isTimeout(start) && enumerationResults.size() < OVERHEAD * limit && result != null) {
                enumerationResults.addAll(format(filter(result)));
                try {
                    result = processor.get().react();
                } catch (ReactionException e) {
                    LOG.error(ERROR_DURING_REACTION_ENUMERATION, e);
                    result = null;
                }
            }
            return generatePreviewListFromResult(enumerationResults);
        } finally {
            try {
                processor.close();
            } catch (IOException e) {}
        }
    }

    private PooledInstance<ConcurrentReactorProcessor> createProcessor(ReactorInput input) {
        // Reactant count of the reactor's reaction, used to request that many input iterators.
        int reactantCount = reactor.getReaction().getReactantCount();
        try {
            return reactorPool.prepareWith(reactor, input.getInputIterators(reactantCount), ConcurrentReactorImportProvider.REACTOR_MODE);
        } catch (Exception e) {
            throw ExceptionHandler.asIllegalState(e);
        }
    }

    private boolean isTimeout(long start) {
        // Checked only between batches, so one slow react() call can run past the timeout.
        return timeout > 0 && (System.currentTimeMillis() - start) > timeout;
    }

    private List<Molecule> filter(Molecule[] enumerationResult) {
        if (enumerationResult == null || enumerationResult.length == 0) {
            return Collections.emptyList();
        }
        // For reaction output, only the first element of the batch is inspected; it is kept when
        // filtering its products leaves a non-empty list, and the rest of the batch is dropped.
        if (enumerationResult[0] instanceof RxnMolecule) {
            if (filterReactionOutput((RxnMolecule) enumerationResult[0])) {
                return Arrays.asList(enumerationResult[0]);
            } else {
                return Collections.emptyList();
            }
        }
        return filters.accept(enumerationResult);
    }

    private List<Molecule> format(List<Molecule> molecules) {
        if (formatter == null) {
            return molecules;
        }
        List<Molecule> formattedMolecules = Lists.newArrayList();
        for (Molecule molecule : molecules) {
            formattedMolecules.add(formatter.format(molecule));
        }
        return formattedMolecules;
    }

    private boolean filterReactionOutput(RxnMolecule reaction) {
        return !filters.accept(reaction.getProducts()).isEmpty();
    }

    protected List<Molecule> generatePreviewListFromResult(List<Molecule> results) {
        // Lists no longer than the limit are returned as they are.
        if (results.size() <= limit) {
            return results;
        }
        // pick results spread over the collected list instead of the first ones
        List<Molecule> previewList = Lists.newArrayList();
        int index = 0;
        // Each step removes the pick from results and moves OVERHEAD - 1 places on in the shrunk
        // list, wrapping around; e.g. limit 2 over [a,b,c,d,e] picks a, then index (0 + 2) % 4 = 2
        // picks d. Because results started longer than limit, it never empties here, so the modulo
        // never divides by zero.
        while (previewList.size() < limit && !results.isEmpty()) {
            previewList.add(results.remove(index));
            index = (index + OVERHEAD - 1) % results.size();
        }
        return previewList;
    }

    protected void addPostFilter(MoleculeFilter filter) {
        this.filters.addFilter(filter);
    }

    protected void setMoleculeFormatter(MoleculeFormatter formatter) {
        this.formatter = formatter;
    }

    public RxnMolecule getReaction() {
        return reactor.getReaction();
    }

    /**
     * Used by the resource to size the reactant input it builds for the preview.
     */
    public int getReactantCount() {
        return reactor.getReactantCount();
    }

}
