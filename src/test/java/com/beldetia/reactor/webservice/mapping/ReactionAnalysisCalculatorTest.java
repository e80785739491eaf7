/*
 * Checks that the reaction analysis processor splits a reaction into reactant, product and agent
 * structures and collects the text of its text boxes, and that a plain molecule is refused. Each
 * test builds its input as a ChMolecule and runs it through analyze. It reads structures from the
 * post-process data and texts from the plain data map.
 */
package com.beldetia.reactor.webservice.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.struc.Molecule;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

/** The calculator's own splitting, behind the host's licence check (its refusal is in ReactorServiceTest). */
public class ReactionAnalysisCalculatorTest {

    /**
     * Builds the calculator and its processor with an empty JSON object and nulls for the other
     * arguments, so only the processing of the given structure is exercised.
     */
    private static AdvancedFieldResult analyze(ChMolecule structure) throws Exception {
        return new ReactionAnalysisCalculator(null).getProcessor(new JsonObject(), null).process(structure, null);
    }

    private static List<String> smiles(List<Molecule> molecules) {
        // Lists.transform gives a lazy view, so each structure is converted to SMILES when its
        // element is read.
        return Lists.transform(molecules, m -> ChMolecule.toFormat("smiles").apply(new ChMolecule(m)));
    }

    @Test
    public void splitsReactionIntoReactantsProductsAgentsAndTexts() throws Exception {
        // Two reactants, one agent (CO) and two products; SMILES cannot carry a text box, so one
        // is spliced into the mrv just before the closing MDocument tag.
        String mrv = ChMolecule.toFormat("mrv").apply(new ChMolecule("CC(=O)O.NC>CO>CC(=O)NC.O", null))
                .replace("</MDocument>", "<MTextBox><Field name=\"text\">reflux</Field></MTextBox></MDocument>");
        AdvancedFieldResult result = analyze(new ChMolecule(mrv, "mrv"));
        assertEquals(2, result.getPostProcessData().get("reactants").size());
        // Reactants keep their input order, so index 1 is the second input reactant, NC.
        assertEquals("NC", smiles(result.getPostProcessData().get("reactants")).get(1));
        assertEquals(2, result.getPostProcessData().get("products").size());
        // The agent given as CO is expected back in the canonical form OC.
        assertEquals(ImmutableList.of("OC"), smiles(result.getPostProcessData().get("agents")));
        assertEquals(ImmutableList.of("reflux"), result.getData().get("textBoxes"));
    }

    @Test
    public void textBoxesOnlyWhenPresentAndNonReactionRefused() throws Exception {
        // With no text box, the textBoxes key is left out rather than mapped to an empty list.
        assertFalse(analyze(new ChMolecule("CC(=O)O>>CC=O", null)).getData().containsKey("textBoxes"));
        // A single molecule with no reaction arrow is expected to be rejected.
        assertThrows(IllegalArgumentException.class, () -> analyze(new ChMolecule("CCO", null)));
    }
}
