/*
 * Checks how reactions are read. Every built-in library version yields the same amide entry with
 * its tags, byproduct and example. ReactionParser.buildReaction combines a structure's additional
 * data with a JSON object, and the JSON wins. PropertyValue turns strings, JSON and lists into
 * typed lists, numbers or joined text, and yields an empty Optional when a value is absent or
 * cannot be read.
 */
package com.beldetia.reactor.webservice.library.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.provider.reaction.PropertyValue;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;

public class ReactionParserTest {

    @Test
    public void builtInFilesGiveNamedTaggedReactionsUnderEitherKeyStyle() throws Exception {
        // Each Version constant is checked, and index 1 of each list is the amide entry.
        for (BuiltInReactionLibraryProvider.Version version : BuiltInReactionLibraryProvider.Version.values()) {
            Reaction amide = BuiltInReactionLibraryProvider.getInstance(version).getReactions().get(1);
            assertEquals("Amide formation", amide.getName());
            assertEquals("cxn", amide.getSource());
            assertTrue(amide.getDescription().startsWith("Carboxylic acid and amine"));
            // The tags gather mechanism, reactant tags, product tags and functional group, in this
            // order with the capitalized entry first.
            assertEquals(ImmutableList.of("Acylation", "acid", "amide", "amine", "carboxylic acid"), ImmutableList.copyOf(amide.getTags()));
            assertEquals(ImmutableList.of(2), amide.get(ReactionProperty.BYPRODUCT).getAsIntegerList().get());
            assertNotNull(RxnMolecule.getReaction(amide.getExample().getMolecule()));
            // The stored example differs from the generic schema.
            assertFalse(amide.getReactionExample("smiles", false).equals(amide.getReactionSchema("smiles", false)));
        }
    }

    @Test
    public void givenJsonOverridesTheStructureAndNameLeavesTheJson() {
        ChMolecule structure = new ChMolecule("CC(=O)O.NC>>CC(=O)NC.O", null);
        structure.getAdditionalData().put("NAME", "from structure");
        structure.getAdditionalData().put("Byproduct", "1");
        // With a null id, the JSON name and byproduct replace NAME and Byproduct from the
        // structure's additional data.
        Reaction reaction = ReactionParser.buildReaction(null, structure,
                JsonParser.parseString("{\"name\":\"given\",\"byproduct\":\"2, 3\"}").getAsJsonObject());
        assertEquals("given", reaction.getName());
        assertNull(reaction.getId());
        // "2, 3" is split at the comma and trimmed into the integers 2 and 3.
        assertEquals(ImmutableList.of(2, 3), reaction.get(ReactionProperty.BYPRODUCT).getAsIntegerList().get());
    }

    @Test
    public void valuesAreReadAsListsAndNumbers() {
        // A string list splits at ", " only, so the bare comma in "1,2-diol" stays inside one
        // entry.
        assertEquals(ImmutableList.of("carboxylic acid", "1,2-diol"), new PropertyValue("carboxylic acid, 1,2-diol", "k").getAsStringList().get());
        assertEquals(ImmutableList.of("a", "b"), new PropertyValue(JsonParser.parseString("[\"a\",\"b\"]"), "k").getAsStringList().get());
        // A list turns back into a string joined with ", ".
        assertEquals("a, b", new PropertyValue(ImmutableList.of("a", "b"), "k").getAsSimpleString());
        // An integer list splits at a bare comma, so "1,2" gives 1 and 2.
        assertEquals(ImmutableList.of(1, 2), new PropertyValue("1,2", "k").getAsIntegerList().get());
        // Surrounding spaces are trimmed before the number is parsed.
        assertEquals(Integer.valueOf(3), new PropertyValue(" 3 ", "k").getAsInteger().get());
        // Text that is not a number gives an empty Optional, not an exception.
        assertFalse(new PropertyValue("x", "k").getAsInteger().isPresent());
        // JSON null counts as absent for lists, text and alias alike.
        PropertyValue absent = new PropertyValue(JsonNull.INSTANCE, "k");
        assertFalse(absent.getAsStringList().isPresent());
        assertNull(absent.getAsSimpleString());
        assertNull(absent.getRecognizedAlias());
    }
}
