/*
 * Wraps one property value as a JsonElement, or null when absent, and reads it back as a string,
 * integer or list. The constructor converts numbers, booleans and iterables to JSON and keeps
 * other objects by their string form. The list readers treat JSON arrays item by item and split
 * text on the separators, so the same value can arrive from structure data or from JSON.
 */
package com.beldetia.reactor.webservice.library.provider.reaction;

import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * One property value, read from structure data or from JSON. Lists are JSON arrays or text joined
 * by ", " (so "1,2-diol" stays one item); integer lists may also be joined by "," alone.
 */
public final class PropertyValue {

    /**
     * Absent values become an empty list, so callers need no absence check.
     */
    public static final Function<PropertyValue, List<String>> STRING_LIST_EXTRACTOR =
            value -> value.getAsStringList().or(ImmutableList.of());

    private static final String SEPARATOR = ", ";
    /**
     * Splits only at a comma followed by a space: "1,2-diol, ethanol" gives
     * ["1,2-diol","ethanol"].
     */
    private static final Splitter STRING_SPLITTER = Splitter.on(SEPARATOR).trimResults().omitEmptyStrings();
    /**
     * Either character separates, with empty pieces dropped: "1,2, 3" gives [1,2,3].
     */
    private static final Splitter INTEGER_SPLITTER = Splitter.on(CharMatcher.anyOf(", ")).omitEmptyStrings();

    private final JsonElement value;
    private final String recognizedAlias;

    /**
     * @param value a JsonElement, number, boolean, iterable or anything else (its string form);
     *              null or JSON null means absent
     * @param recognizedAlias the key the value was found under, null when absent
     */
    public PropertyValue(Object value, String recognizedAlias) {
        this.value = toJsonElement(value);
        // The alias is cleared when the value is absent, so a non-null alias always means a
        // present value.
        this.recognizedAlias = this.value == null ? null : recognizedAlias;
    }

    private static JsonElement toJsonElement(Object value) {
        if (value == null || value instanceof JsonElement) {
            // JSON null counts as absent, just like Java null.
            return value == null || ((JsonElement) value).isJsonNull() ? null : (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Iterable) {
            JsonArray array = new JsonArray();
            for (Object item : (Iterable<?>) value) {
                // Items convert recursively; a null item is added as JSON null, which getItems
                // later skips.
                array.add(toJsonElement(item));
            }
            return array;
        }
        return new JsonPrimitive(value.toString());
    }

    public String getRecognizedAlias() {
        return recognizedAlias;
    }

    public boolean isPresent() {
        return value != null;
    }

    public JsonElement toJson() {
        return value;
    }

    public String getAsSimpleString() {
        if (value == null) {
            return null;
        }
        if (value.isJsonPrimitive()) {
            return value.getAsString();
        }
        // Arrays are joined with ", " as the text form; JSON objects give their JSON text.
        return value.isJsonArray() ? Joiner.on(SEPARATOR).join(getItems(value.getAsJsonArray())) : value.toString();
    }

    public Optional<Integer> getAsInteger() {
        // Only primitives parse, after trimming: " 42 " gives 42, while "4.5", booleans and arrays
        // give absent.
        return value != null && value.isJsonPrimitive()
                ? Optional.fromNullable(Ints.tryParse(value.getAsString().trim()))
                : Optional.absent();
    }

    public Optional<List<String>> getAsStringList() {
        if (value == null) {
            return Optional.absent();
        }
        // Array items are taken as they are, without splitting; only text is split.
        return Optional.of(value.isJsonArray()
                ? getItems(value.getAsJsonArray())
                : STRING_SPLITTER.splitToList(getAsSimpleString()));
    }

    public Optional<List<Integer>> getAsIntegerList() {
        if (value == null) {
            return Optional.absent();
        }
        ImmutableList.Builder<Integer> result = ImmutableList.builder();
        // Arrays are first joined with ", " and then split, so [1,"2, 3"] gives [1,2,3].
        for (String item : INTEGER_SPLITTER.split(getAsSimpleString())) {
            Integer number = Ints.tryParse(item);
            // Non-integer pieces are skipped quietly: "1, x" gives [1].
            if (number != null) {
                result.add(number);
            }
        }
        return Optional.of(result.build());
    }

    private static List<String> getItems(JsonArray array) {
        ImmutableList.Builder<String> items = ImmutableList.builder();
        for (JsonElement item : array) {
            if (item != null && !item.isJsonNull()) {
                // Nested arrays and objects are kept as their JSON text.
                items.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
            }
        }
        return items.build();
    }
}
