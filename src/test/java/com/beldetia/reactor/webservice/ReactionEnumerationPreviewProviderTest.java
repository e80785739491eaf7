/*
 * Tests preview enumeration with an amide-forming reaction template, together with reactor
 * building, combinatorial input building and the full product import provider. Most tests share a
 * two-processor pool that is destroyed once after the class; tests that need a failing or
 * single-processor pool build and destroy their own. The input helper turns one SMILES list per
 * reactant slot into reactant iterators through AdvancedCombinatorialInputBuilder, and results are
 * compared as exported SMILES.
 */
package com.beldetia.reactor.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.reaction.ConcurrentReactorProcessor;
import beldetia.reaction.ReactionException;
import beldetia.reaction.Reactor;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.iterator.MoleculeIterator;
import com.beldetia.reactor.webservice.dto.DatabaseRef;
import com.beldetia.reactor.webservice.filter.SubstructureFilter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.AfterClass;
import org.junit.Test;
import org.openscience.cdk.interfaces.IAtom;

public class ReactionEnumerationPreviewProviderTest {
    /**
     * A carboxylic acid and a primary amine give the amide and water; [*:5] and [*:6] stand for
     * the rest of each reactant.
     */
    private static final String AMIDE = "[*:5][C:1](=[O:2])[OH:3].[*:6][NH2:4]>>[*:5][C:1](=[O:2])[NH:4][*:6].[OH2:3]";
    private static final ConcurrentReactorPool POOL = new ConcurrentReactorPool(2);

    @AfterClass
    public static void closePool() throws Exception {
        POOL.destroy();
    }

    /**
     * One list per reactant slot. The transform view parses its SMILES on each access, so each
     * call builds new molecules; statistics and database refs are null because these tests never
     * read them.
     */
    private static ReactorInput input(final List<String>... reactants) {
        return new ReactorInput() {
            @Override
            public MoleculeIterator[] getInputIterators(Integer reactantIndex) {
                List<List<Molecule>> lists = new ArrayList<>();
                for (List<String> smiles : reactants) {
                    lists.add(Lists.transform(smiles, s -> new ChMolecule(s, null).getMolecule()));
                }
                return new AdvancedCombinatorialInputBuilder(lists, reactantIndex).getInputIterators();
            }

            @Override
            public PropertiesStatistics getReactantPropertiesStatistics(int reactantIndex) {
                return null;
            }

            @Override
            public List<DatabaseRef> getReactantDatabaseRefs() {
                return null;
            }
        };
    }

    private static ReactionEnumerationPreviewProvider provider(int limit) throws Exception {
        return new ReactionEnumerationPreviewProvider(ReactorResourceBase.buildReactor(new ChMolecule(AMIDE, null)), limit, 0, POOL);
    }

    private static String smiles(Molecule mol) throws Exception {
        // Both sides of each comparison go through this export, so they share one SMILES writer.
        return MolExporter.exportToFormat(mol, "smiles");
    }

    @Test
    public void amideFormationGivesOneReactionPerAmine() throws Exception {
        // One acid with three candidates; ethanol has no NH2, so only two reactions result, in the
        // order of their amines.
        List<Molecule> preview = provider(10).getPreview(input(ImmutableList.of("CC(=O)O"), ImmutableList.of("CN", "OCC", "NCC1=CC=CC=C1")));
        assertEquals(2, preview.size());
        String[] amides = {"CNC(C)=O", "CC(=O)NCC1=CC=CC=C1"};
        for (int i = 0; i < amides.length; i++) {
            RxnMolecule rxn = (RxnMolecule) preview.get(i);
            assertEquals(2, rxn.getReactantCount());
            assertEquals(smiles(MolImporter.importMol(amides[i])), smiles(rxn.getProduct(0)));
            // The second product is the water formed from the acid's OH.
            assertEquals("O", smiles(rxn.getProduct(1)));
        }
    }

    @Test
    public void templateHydrogensDoNotRestrictTheMatchButValencesDo() throws Exception {
        // Dimethylamine reacts though the template draws NH2, while trimethylamine, with no H left
        // on its nitrogen, gives nothing.
        List<Molecule> preview = provider(10).getPreview(input(ImmutableList.of("CC(=O)O"), ImmutableList.of("CNC", "CN(C)C")));
        assertEquals(1, preview.size());
        assertEquals(smiles(MolImporter.importMol("CN(C)C(C)=O")), smiles(((RxnMolecule) preview.get(0)).getProduct(0)));
    }

    @Test
    public void previewKeepsReactionsWhoseProductsPassTheFilters() throws Exception {
        ReactionEnumerationPreviewProvider provider = provider(10);
        // Only the benzylamine amide holds a benzene ring, so the methylamine reaction is filtered
        // out.
        provider.addPostFilter(new SubstructureFilter(MolImporter.importMol("c1ccccc1")));
        List<Molecule> preview = provider.getPreview(input(ImmutableList.of("CC(=O)O"), ImmutableList.of("CN", "NCC1=CC=CC=C1")));
        assertEquals(1, preview.size());
        // Reactant index 1 is the second slot, the amine.
        assertEquals(smiles(MolImporter.importMol("NCC1=CC=CC=C1")), smiles(((RxnMolecule) preview.get(0)).getReactant(1)));
    }

    @Test
    public void previewEndsWhenALaterReactionFails() throws Exception {
        // A one-processor pool whose processor succeeds on the first react call and throws on
        // every later one.
        ConcurrentReactorPool failingPool = new ConcurrentReactorPool(1) {
            @Override
            public PooledInstance<ConcurrentReactorProcessor> prepareWith(Reactor reactor, MoleculeIterator[] inputs, int mode) {
                ConcurrentReactorProcessor processor = new ConcurrentReactorProcessor() {
                    private int calls;

                    @Override
                    public synchronized Molecule[] react() throws ReactionException {
                        // The count is per processor, and react is synchronized, so only the very
                        // first call reaches the real reaction.
                        if (++calls > 1) {
                            throw new ReactionException("out of memory");
                        }
                        return super.react();
                    }
                };
                // The override bypasses the pool's normal preparation, so reactor and inputs are
                // set here by hand.
                processor.setReactor(reactor);
                processor.setReactantIterators(inputs, mode);
                return new PooledInstance<ConcurrentReactorProcessor>() {
                    @Override
                    public ConcurrentReactorProcessor get() {
                        return processor;
                    }

                    @Override
                    public void close() {
                    }
                };
            }
        };
        Reactor reactor = ReactorResourceBase.buildReactor(new ChMolecule(AMIDE, null));
        // The first batch is kept once, not again for each failed call.
        assertEquals(1, new ReactionEnumerationPreviewProvider(reactor, 10, 0, failingPool).getPreview(
                input(ImmutableList.of("CC(=O)O"), ImmutableList.of("CN", "CCN"))).size());
        failingPool.destroy();
    }

    @Test
    public void previewPicksResultsSpreadOverTheCollectedOnes() throws Exception {
        List<Molecule> results = new ArrayList<>();
        // Nine results with limit 3: picks at indices 0, 3 and 6, a step of 9 / 3 = 3.
        for (int i = 0; i < 9; i++) {
            results.add(new Molecule());
        }
        List<Molecule> expected = ImmutableList.of(results.get(0), results.get(3), results.get(6));
        assertEquals(expected, provider(3).generatePreviewListFromResult(results));
    }

    @Test
    public void structuresThatAreNotReactionsAreRefused() {
        // One string has no arrow, the other has nothing after it; both are refused when the
        // reactor is built.
        for (String schema : new String[] {"CCO", "CCO>>"}) {
            assertThrows(ReactionException.class, () -> ReactorResourceBase.buildReactor(new ChMolecule(schema, null)));
        }
        // Unreadable text gives null rather than an exception.
        assertNull(ReactorResourceBase.readMol("this is no molecule"));
    }

    @Test
    public void tooFewReactantListsAreRefused() {
        List<List<Molecule>> lists = ImmutableList.of(ImmutableList.of(new Molecule()), ImmutableList.of(new Molecule()));
        // Only two lists exist, so asking for reactant index 3 fails when the iterators are built.
        assertThrows(IllegalStateException.class, () -> new AdvancedCombinatorialInputBuilder(lists, 3).getInputIterators());
    }

    @Test
    public void enumeratedProductsAreCleanedAndCarryTheirSynthesis() throws Exception {
        TaskManager taskManager = new TaskManager();
        MoleculeListWithMeta acids = new MoleculeListWithMeta(ImmutableList.of(new ChMolecule("CC(=O)O", null)), new PropertiesStatistics(), null);
        MoleculeListWithMeta amines = new MoleculeListWithMeta(ImmutableList.of(new ChMolecule("NC", null)), new PropertiesStatistics(), null);
        ConcurrentReactorImportProvider provider = new ConcurrentReactorImportProvider(ReactorResourceBase.buildReactor(new ChMolecule(AMIDE, null)),
                new MoleculeListReactorInput(ImmutableList.of(acids, amines)), taskManager, POOL);
        List<ChMolecule> written = new ArrayList<>();
        // The writer just collects what it receives; one acid and one amine yield the amide and
        // the water.
        provider.writeMolecules((mol, id) -> written.add(mol), null);
        // Shut down only after writing returns, so no task is cut off.
        taskManager.shutdown();
        assertEquals(2, written.size());
        // Product numbers are stored as text and count from 1, so the water, written second, is
        // "2".
        assertEquals("2", written.get(1).getAdditionalData().get("Product #"));
        RxnMolecule synthesis = (RxnMolecule) written.get(0).getAdditionalData().get("Synthesis");
        for (Molecule mol : ImmutableList.of(written.get(0).getMolecule(), synthesis.getReactant(0), synthesis.getProduct(0))) {
            // Every atom of the product and of the synthesis reactant and product has 2D
            // coordinates after writing.
            for (IAtom atom : mol.container().atoms()) {
                assertNotNull(atom.getPoint2d());
            }
        }
        assertEquals(smiles(MolImporter.importMol("CNC(C)=O")), smiles(written.get(0).getMolecule()));
    }

    /**
     * The timeout turns a processor that is never freed into a failure instead of a hanging build.
     */
    @Test(timeout = 20000)
    public void failedWriteReleasesTheProcessor() throws Exception {
        ConcurrentReactorPool pool = new ConcurrentReactorPool(1);
        TaskManager taskManager = new TaskManager();
        Reactor reactor = ReactorResourceBase.buildReactor(new ChMolecule(AMIDE, null));
        // More combinations than the writer reads ahead, so the enumeration is not over when writing fails.
        ReactorInput input = input(Collections.nCopies(10, "CC(=O)O"), Collections.nCopies(10, "CN"));
        ConcurrentReactorImportProvider provider = new ConcurrentReactorImportProvider(reactor, input, taskManager, pool);
        // The writer fails on its first molecule; the IOException reaches the caller as an
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> provider.writeMolecules((mol, id) -> {
            throw new IOException("disk full");
        }, null));
        // The pool's only processor is free again.
        pool.prepareWith(reactor, input.getInputIterators(2), 1).close();
        taskManager.shutdown();
        pool.destroy();
    }
}
