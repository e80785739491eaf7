/*
 * Exercises MolExporterExt's conversions between structures and text in both directions. An mrv
 * export followed by a re-import keeps the properties of both a reaction and a molecule and writes
 * the same mrv again. Import with a null format must detect mrv, sdf, mol, rxn and SMILES input.
 * With the last argument set to true, unreadable SMILES lines are dropped; with it set to false,
 * the import throws.
 */
package com.beldetia.reactor.webservice.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.struc.Molecule;
import com.google.common.collect.ImmutableList;
import java.util.List;
import org.junit.Test;

public class MolExporterExtTest {

    /**
     * Wraps the single structure in a list, since the exporter takes a list of structures.
     */
    private static String export(Molecule mol, String format) throws Exception {
        return MolExporterExt.exportToFormat(ImmutableList.of(mol), format, UTF_8);
    }

    @Test
    public void mrvReadsBackWhatItWrites() throws Exception {
        // Atom maps, charges and wildcard atoms make this round trip cover more than plain element
        // symbols.
        Molecule rxn = MolImporter.importMol("[*:5][C:1](=[O:2])[O-:3].[NH3+:4][*:6]>>[*:5][C:1](=[O:2])[NH:4][*:6].[OH2:3]");
        rxn.setProperty("NAME", "Amide formation");
        rxn.texts().add("by-product: water");
        Molecule acid = MolImporter.importMol("CC(=O)O");
        acid.setProperty("origId", "7");
        String mrv = MolExporterExt.exportToFormat(ImmutableList.of(rxn, acid), "mrv", UTF_8);
        // Passing false means a record that fails to parse throws instead of being skipped.
        List<ChMolecule> back = MolExporterExt.importFromString(mrv, "mrv", UTF_8, false);
        assertEquals(2, back.size());
        assertEquals("Amide formation", back.get(0).getAdditionalData().get("NAME"));
        assertEquals("7", back.get(1).getAdditionalData().get("origId"));
        // Re-exporting the imported structures must reproduce the exact text, so any attribute
        // lost or reordered on reading fails here.
        assertEquals(mrv, MolExporterExt.exportToFormat(ImmutableList.of(back.get(0).getMolecule(), back.get(1).getMolecule()), "mrv", UTF_8));
    }

    @Test
    public void formatsAreDetectedWhenNotGiven() throws Exception {
        Molecule mol = MolImporter.importMol("O=C(NCC1=CC=CC=C1)C");
        mol.setProperty("origId", "3");
        Molecule rxn = MolImporter.importMol("[CH3:1][OH:2]>>[CH2:1]=[O:2]");
        for (String format : new String[] {"mrv", "sdf", "mol", "smiles"}) {
            Molecule back = MolExporterExt.importFromString(export(mol, format), null, UTF_8, false).get(0).getMolecule();
            // Structures are compared as SMILES, not as format text; the format name is the
            // assertion message, so a failure names the format.
            assertEquals(format, export(mol, "smiles"), export(back, "smiles"));
        }
        // Only sdf is checked for the origId property coming back as additional data.
        assertEquals("3", MolExporterExt.importFromString(export(mol, "sdf"), null, UTF_8, false).get(0).getAdditionalData().get("origId"));
        // rxn is tried only for the reaction, and sdf and mol only for the molecule.
        for (String format : new String[] {"mrv", "rxn", "smiles"}) {
            Molecule back = MolExporterExt.importFromString(export(rxn, format), null, UTF_8, false).get(0).getMolecule();
            assertEquals(format, export(rxn, "smiles"), export(back, "smiles"));
        }
    }

    @Test
    public void badRecordsAreSkippedOnlyWhenErrorsAreIgnored() throws Exception {
        // The middle line is not SMILES: with errors ignored, the two other lines give two
        // molecules; otherwise the whole import fails.
        String text = "CCO\nthis is no molecule\nC1=CC=CC=C1\n";
        assertEquals(2, MolExporterExt.importFromString(text, "smiles", UTF_8, true).size());
        assertThrows(MolFormatException.class, () -> MolExporterExt.importFromString(text, "smiles", UTF_8, false));
    }
}
