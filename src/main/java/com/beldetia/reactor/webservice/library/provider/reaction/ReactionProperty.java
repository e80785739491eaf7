package com.beldetia.reactor.webservice.library.provider.reaction;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * The properties a library reaction carries. In structure data (mrv properties, table columns) a
 * property is written under its enum name and read under its name, its alias or its property
 * name; in the JSON properties of a reaction it goes by its property name. The library files use
 * the aliases.
 */
public enum ReactionProperty {
    ID("id", "id"),
    NAME("name", "name"),
    SOURCE("source", "source"),
    DESCRIPTION("description", "description"),
    EXAMPLE("example", "example"),
    UUID("uuid", "uuid"),
    TYPE("type", "type"),
    FUNCTIONALGROUP("functionalgroup", "functionalGroups"),
    PRODUCT_TAGS("producttags", "productTags"),
    REACTANT_TAGS("reactanttags", "reactantTags"),
    CUSTOM_TAGS("customtags", "customTags"),
    BYPRODUCT("Byproduct", "byproduct");

    private final String alias;
    private final String propertyName;

    ReactionProperty(String alias, String propertyName) {
        this.alias = alias;
        this.propertyName = propertyName;
    }

    public String alias() {
        return alias;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * The keys recognized in structure data, in the order they are tried.
     */
    public Set<String> keys() {
        return ImmutableSet.of(name(), alias, propertyName);
    }
}
