/*
 * Turns a structure and optional JSON overrides into a library Reaction. The three-argument
 * buildReaction reads every ReactionProperty from the structure, settles the id, and passes the
 * values to the five-argument form. That form merges structure values and overrides into one JSON
 * object keyed by property name, rewrites list-valued properties as JSON arrays, and moves name,
 * description and example into Reaction fields. getFromJson is how each step reads a property back
 * out of the merged JSON.
 */
package com.beldetia.reactor.webservice.library.provider;

import static com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty.*;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.provider.reaction.ChMoleculeReactionProperties;
import com.beldetia.reactor.webservice.library.provider.reaction.PropertyValue;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

/**
 * Builds library reactions from structures and their properties.
 */
public final class ReactionParser {

    /**
     * Held by Reaction in fields of its own, so they are kept out of its JSON properties.
     */
    private static final Set<ReactionProperty> FIELDS = Sets.immutableEnumSet(ID, NAME, SOURCE, UUID, DESCRIPTION, EXAMPLE);
    /**
     * Each of these is re-read from the merged JSON and stored as a string array; text is split on
     * ", ", so "amine, acid" becomes ["amine","acid"].
     */
    private static final Set<ReactionProperty> STRING_LISTS = Sets.immutableEnumSet(TYPE, FUNCTIONALGROUP, PRODUCT_TAGS, REACTANT_TAGS, CUSTOM_TAGS);
    /**
     * Shared and used only to turn the normalized lists into JSON trees.
     */
    private static final Gson GSON = new Gson();

    private ReactionParser() {
    }

    /**
     * Reads the properties from the structure. The id is the row id of its process result, else
     * its ID property.
     */
    public static Reaction buildReaction(String source, ChMolecule structure, JsonObject properties) {
        // The map gets an entry for every constant, absent ones included, so values.get(ID) below
        // never returns null.
        ChMoleculeReactionProperties structureProperties = new ChMoleculeReactionProperties(structure);
        Map<ReactionProperty, PropertyValue> values = Maps.newEnumMap(ReactionProperty.class);
        for (ReactionProperty prop : ReactionProperty.values()) {
            values.put(prop, structureProperties.get(prop));
        }
        // An absent or non-integer ID property leaves id null; a decimal such as "4.5" also gives
        // null.
        Integer id = values.get(ID).getAsInteger().orNull();
        // A process result takes precedence: its row id replaces whatever the ID property held.
        if (structure.getProcessResult() != null) {
            id = structure.getProcessResult().getRowId();
        }
        return buildReaction(source, id, structure, values, properties);
    }

    /**
     * The given JSON properties, keyed by property name, override the structure's values. Name,
     * description and example become the reaction's fields; list values become JSON arrays.
     */
    public static Reaction buildReaction(String source, Integer id, ChMolecule structure,
            Map<ReactionProperty, PropertyValue> values, JsonObject properties) {
        // Only present values are copied, keyed by property name, not by the alias they were found
        // under.
        JsonObject json = new JsonObject();
        for (Map.Entry<ReactionProperty, PropertyValue> entry : values.entrySet()) {
            if (entry.getValue().isPresent()) {
                json.add(entry.getKey().getPropertyName(), entry.getValue().toJson());
            }
        }
        if (properties != null) {
            // Overrides replace structure values with the same key; keys that match no
            // ReactionProperty are kept unchanged.
            properties.entrySet().forEach(entry -> json.add(entry.getKey(), entry.getValue()));
        }
        for (ReactionProperty prop : STRING_LISTS) {
            // An empty text value still counts as present and becomes an empty array, since empty
            // items are omitted, not the whole list.
            normalize(json, prop, getFromJson(prop, json).getAsStringList().orNull());
        }
        // Items that are not integers are dropped: "1, x,3" becomes [1,3].
        normalize(json, BYPRODUCT, getFromJson(BYPRODUCT, json).getAsIntegerList().orNull());
        // Read before the removal below, which would delete them; an array value is joined back
        // with ", ".
        String name = getFromJson(NAME, json).getAsSimpleString();
        String description = getFromJson(DESCRIPTION, json).getAsSimpleString();
        String example = getFromJson(EXAMPLE, json).getAsSimpleString();
        // Source and uuid are removed too, so neither survives in the reaction's JSON properties.
        FIELDS.forEach(prop -> json.remove(prop.getPropertyName()));

        Reaction reaction = new Reaction(source, id, name, structure, json);
        reaction.setDescription(description);
        // Only a present example is parsed, as a structure with a null format.
        if (example != null) {
            reaction.setExample(new ChMolecule(example, null));
        }
        return reaction;
    }

    private static void normalize(JsonObject json, ReactionProperty prop, Object list) {
        // Null means the property is absent, so any leftover key under its name is removed rather
        // than kept in its unnormalized form.
        if (list == null) {
            json.remove(prop.getPropertyName());
        } else {
            json.add(prop.getPropertyName(), GSON.toJsonTree(list));
        }
    }

    public static PropertyValue getFromJson(ReactionProperty prop, JsonObject properties) {
        String key = prop.getPropertyName();
        // A null object or missing key gives an absent value, whose alias is then null as well.
        return new PropertyValue(properties == null ? null : properties.get(key), key);
    }
}
