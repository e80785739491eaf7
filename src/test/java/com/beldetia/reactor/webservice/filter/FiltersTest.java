/*
 * Checks the product filters, one at a time and combined in a MoleculeFilterCollection. Each
 * filter takes the products as varargs and returns the kept ones in input order.
 * SingleHeavyAtomFilter drops molecules with one heavy atom, ByProductFilter drops the products at
 * one-based positions, and SubstructureFilter keeps the products containing a query.
 */
package com.beldetia.reactor.webservice.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class FiltersTest {

    /**
     * Parses a SMILES string with the library importer.
     */
    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    @Test
    public void filtersDropSmallMoleculesAndTheByProduct() throws Exception {
        Molecule amide = mol("CC(=O)NC");
        MoleculeFilterCollection filters = new MoleculeFilterCollection();
        filters.addFilter(new SingleHeavyAtomFilter(), new ByProductFilter(Arrays.asList(2)));
        // Ethanol is the second argument, so index 2 removes it, and water has one heavy atom, so
        // only the amide is left.
        assertEquals(Arrays.asList(amide), filters.accept(amide, mol("CCO"), mol("O")));
    }

    @Test
    public void heavyAtomsAreAllAtomsButExplicitHydrogens() throws Exception {
        Molecule ethane = mol("[H]C([H])([H])C([H])([H])[H]");
        // Methane written with explicit hydrogens still counts one heavy atom and is dropped, like
        // water; ethane keeps its two carbons.
        assertEquals(Arrays.asList(ethane), new SingleHeavyAtomFilter().accept(mol("[H]C([H])([H])[H]"), ethane, mol("O")));
    }

    @Test
    public void byProductIndexesAreOneBasedAndOutOfRangeOnesIgnored() throws Exception {
        Molecule a = mol("C"), b = mol("N"), c = mol("O");
        // Indexes 3 and 1 drop c and a; the order of the index list does not matter.
        assertEquals(Arrays.asList(b), new ByProductFilter(Arrays.asList(3, 1)).accept(a, b, c));
        // Index 5 is past the two products and removes nothing, and a null list removes nothing
        // either.
        assertEquals(Arrays.asList(a, b), new ByProductFilter(Arrays.asList(5)).accept(a, b));
        assertEquals(Arrays.asList(a), new ByProductFilter(null).accept(a));
    }

    @Test
    public void substructureFilterKeepsTheProductsWithAHit() throws Exception {
        Molecule benzylAmide = mol("CC(=O)NCC1=CC=CC=C1");
        Molecule phenol = mol("OC1=CC=CC=C1");
        // The aromatic benzene query matches the Kekulé rings of the benzyl amide and phenol; the
        // methyl amide has no ring.
        List<Molecule> kept = new SubstructureFilter(mol("c1ccccc1")).accept(benzylAmide, mol("CC(=O)NC"), phenol);
        assertEquals(2, kept.size());
        assertSame(benzylAmide, kept.get(0));
        assertSame(phenol, kept.get(1));
        // A null query keeps every product, repeats included.
        assertEquals(3, new SubstructureFilter(null).accept(phenol, phenol, phenol).size());
    }
}
