/*
 * Converts reactions and reactant sets to and from MRV text in UTF-8 and hands the text to a
 * ReactionAnalysisStorage. Saving writes the reaction schema first, then exports each reactant
 * iterator as its own task on the adapter's executor and stores the results in input order.
 * Loading parses stored text back the same way. Both load methods set the caller's flag once
 * stored data has been read. A null storage makes saves and clear do nothing and makes loads
 * return null.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.util.iterator.MoleculeIterator;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.provider.ReactionParser;
import com.beldetia.reactor.webservice.util.MolExporterExt;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReactionAnalysisStorageAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(ReactionAnalysisStorageAdapter.class);
    private static final Charset STORAGE_ENCODING = StandardCharsets.UTF_8;
    private static final String STORAGE_FORMAT = "mrv";

    private final ReactionAnalysisStorage storage;
    /**
     * Runs the per-reactant export and import tasks; saveAsync receives a separate executor for
     * the outer save task.
     */
    private final ExecutorService executor;

    ReactionAnalysisStorageAdapter(ReactionAnalysisStorage storage, ExecutorService executor) {
        this.storage = storage;
        this.executor = executor;
    }

    void saveAsync(Reaction reaction, MoleculeIterator[] inputIterators, boolean isLoaded, ExecutorService executor) {
        // Exceptions are caught and logged inside the task and the returned Future is dropped, so
        // the caller never sees a failure.
        executor.submit(() -> {
            try {
                save(reaction, inputIterators, isLoaded);
            } catch (Exception e) {
                LOG.warn(e.getMessage(), e);
            }
        });
    }

    void save(Reaction reaction, MoleculeIterator[] inputIterators, boolean isLoaded) throws IOException {
        // Nothing is written when the input came from storage, so just-loaded data is not stored
        // again.
        if (storage == null || isLoaded) return;
        Stopwatch timer = Stopwatch.createStarted();
        storage.saveReactionSchema(reaction.getReactionSchema(STORAGE_FORMAT, true));
        if (inputIterators != null) {
            List<Future<String>> futures = Lists.newArrayList();
            for (MoleculeIterator inputIterator : inputIterators) {
                // One export task per reactant list lets large inputs convert in parallel; the
                // futures list keeps the input order.
                futures.add(executor.submit(() -> MolExporterExt.exportToFormat(inputIterator, STORAGE_FORMAT, STORAGE_ENCODING)));
            }
            List<String> reactants = Lists.newArrayList();
            try {
                // Results are read in submission order, so reactants.get(i) matches
                // inputIterators[i]; the first failing task ends collection, and an
                // ExecutionException's cause is rethrown inside an IllegalStateException.
                for (Future<String> future : futures) reactants.add(future.get());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e.getMessage(), e);
            } catch (UncheckedExecutionException e) {
                throw (RuntimeException) e.getCause();
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
            }
            // Reactants are saved only when iterators were given; the schema above is saved in
            // either case.
            storage.saveReactants(reactants);
        }
        LOG.info("Reactor input saved: " + timer);
    }

    Reaction loadReaction(AtomicBoolean loadedFlag) {
        try {
            if (storage == null) return null;
            String reactionSchema = storage.loadReactionSchema();
            // No stored schema means there is nothing to load, and the flag is left unchanged.
            if (reactionSchema == null) return null;
            if (loadedFlag != null) {
                loadedFlag.set(true);
            }
            // The flag is already set when parsing starts; a parse failure is logged below and
            // null is returned.
            return ReactionParser.buildReaction(null, new ChMolecule(reactionSchema, null), null);
        } catch (Exception e) {
            LOG.warn(e.getMessage(), e);
        }
        return null;
    }

    Iterable<List<ChMolecule>> loadReactants(AtomicBoolean loadedFlag) {
        if (storage == null) return null;
        List<String> reactantsAsString = storage.loadReactants();
        // A missing or empty stored list yields null, not an empty iterable.
        if (reactantsAsString == null || reactantsAsString.isEmpty()) return null;
        Stopwatch timer = Stopwatch.createStarted();
        List<Future<List<ChMolecule>>> futures = Lists.newArrayList();
        for (final String reactants : reactantsAsString) {
            // One import task per stored string, run on the adapter's executor; the results are
            // gathered below in stored order.
            futures.add(executor.submit(() -> MolExporterExt.importFromString(reactants, STORAGE_FORMAT, STORAGE_ENCODING, true)));
        }
        ImmutableList.Builder<List<ChMolecule>> inputs = ImmutableList.builder();
        for (Future<List<ChMolecule>> future : futures) {
            try {
                inputs.add(future.get());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e.getMessage(), e);
            } catch (UncheckedExecutionException e) {
                throw (RuntimeException) e.getCause();
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
            }
        }

        // The flag is set only after every task has succeeded, since any failure above throws
        // first.
        Iterable<List<ChMolecule>> result = inputs.build();
        if (loadedFlag != null) {
            loadedFlag.set(true);
        }
        LOG.info("Reactants loaded: " + timer);
        return result;
    }

    void clear() {
        if (storage == null) return;
        storage.clear();
    }
}
