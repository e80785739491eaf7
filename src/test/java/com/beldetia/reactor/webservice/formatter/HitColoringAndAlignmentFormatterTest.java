/*
 * Checks that the hit formatters mark the atoms matched by a query with a "hit" property on a copy
 * of the target. When nothing matches, the same instance comes back. For a reaction, the reactants
 * are searched and the products are not.
 */
package com.beldetia.reactor.webservice.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import org.junit.Test;
import org.openscience.cdk.interfaces.IAtom;

public class HitColoringAndAlignmentFormatterTest {

    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    /**
     * Counts the atoms of the underlying CDK container that carry any "hit" value.
     */
    private static int marked(Molecule mol) {
        int count = 0;
        for (IAtom atom : mol.container().atoms()) {
            count += atom.getProperty("hit") == null ? 0 : 1;
        }
        return count;
    }

    @Test
    public void hitAtomsAreMarkedOnACopy() throws Exception {
        Molecule target = mol("CC(=O)NCC1=CC=CC=C1");
        Molecule formatted = new HitColoringAndAlignmentFormatter(mol("NC=O")).format(target);
        // NC=O matches the amide nitrogen, carbonyl carbon and oxygen, giving three, while the
        // input keeps zero, so marking happens on a copy.
        assertEquals(3, marked(formatted));
        assertEquals(0, marked(target));
    }

    @Test
    public void withoutHitTheTargetComesBackUnchanged() throws Exception {
        Molecule target = mol("CCO");
        // Ethanol has no benzene ring, so both formatters hand back the very object they got.
        assertSame(target, new HitColoringAndAlignmentFormatter(mol("c1ccccc1")).format(target));
        assertSame(target, new ReactionHitColoringAndAlignmentFormatter(mol("c1ccccc1")).format(target));
    }

    @Test
    public void inAReactionTheReactantsAreSearched() throws Exception {
        Molecule rxn = mol("CC(=O)O.NCC1=CC=CC=C1>>CC(=O)NCC1=CC=CC=C1.O");
        RxnMolecule formatted = (RxnMolecule) new ReactionHitColoringAndAlignmentFormatter(mol("c1ccccc1")).format(rxn);
        // Reactant 1 is benzylamine, whose six ring atoms match; the product has the same ring but
        // stays unmarked.
        assertEquals(6, marked(formatted.getReactant(1)));
        assertEquals(0, marked(formatted.getProduct(0)));
    }
}
