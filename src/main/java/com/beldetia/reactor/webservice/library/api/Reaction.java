/*
 * Wraps one library reaction schema: a molecule, a JSON property bag, and its identity (source,
 * id, name), plus optional text forms, examples and image URLs that are set after construction.
 * The constructor reads tag lists out of the JSON through get and ReactionParser and fixes the tag
 * sets once, so they are not rebuilt from the JSON later. getSchemaWithAdditionalData builds a
 * fresh molecule on each call and writes every ReactionProperty and the identity fields into its
 * additional data. getSchema, getReactionSchema and getReactionExample either return text set
 * earlier or build output from that molecule.
 */
package com.beldetia.reactor.webservice.library.api;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.UUIDUtils;
import beldetia.jchem.ws2base.util.WsMolExporter;

import com.beldetia.reactor.webservice.library.provider.ReactionParser;
import com.beldetia.reactor.webservice.library.provider.reaction.DynamicProperties;
import com.beldetia.reactor.webservice.library.provider.reaction.PropertyValue;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.base.Supplier;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Wrapper class for library based schema file.
 *
 */
public class Reaction implements DynamicProperties<ReactionProperty> {

    /**
     * Compares case-insensitively first and breaks ties case-sensitively, so "abc" and "ABC" are
     * never equal: "ABC" comes first because uppercase letters have lower code points, while
     * "alpha" still comes before "Beta".
     */
    private static final Ordering<String> STRING_ALPHABETICAL_ORDERING = Ordering.from((str1, str2) -> ComparisonChain.start()
            .compare(str1, str2, String.CASE_INSENSITIVE_ORDER).compare(str1, str2).result());
    /**
     * Sorts by name, then source, then id, with nulls last at each level. Ids are cast to
     * Comparable, so ids of different types (for example an Integer and a String) throw
     * ClassCastException when compared.
     */
    public static final Comparator<Reaction> ALPHABETICAL_ORDERING = STRING_ALPHABETICAL_ORDERING.nullsLast()
            .onResultOf(Reaction::getName)
            .compound(STRING_ALPHABETICAL_ORDERING.nullsLast().onResultOf(Reaction::getSource))
            .compound(Ordering.<Comparable>natural().nullsLast().onResultOf((Reaction reaction) -> (Comparable) reaction.getId()));

    private final String source;
    private final Object id;
    private final String name;
    private String description;
    private final Set<String> tags;
    private final JsonObject properties;
    /**
     * Transient fields are skipped by Java serialization and, by default, by Gson, so the
     * molecules, the example supplier and the uuid are left out of serialized output.
     */
    private final transient ChMolecule originalSchema;
    /**
     * Text of the schema that was set earlier; when it is present, getReactionSchema returns it as
     * is, whatever format is asked for.
     */
    private String reactionSchema;
    private String reactionExample;
    private transient ChMolecule example;
    /**
     * The supplier is queried again on every getExamples call.
     */
    private transient Supplier<List<ChMolecule>> examples;
    private String imageURL;
    private String imageBaseURL;
    private String imageCalcURL;
    /**
     * The deprecated sets are filled only in the constructor and mirror parts of tags.
     */
    @Deprecated
    private final Set<String> categories = Sets.newTreeSet();
    @Deprecated
    private final Set<String> mechanisms = Sets.newTreeSet();
    @Deprecated
    private final Set<String> functionalGroups = Sets.newTreeSet();
    /**
     * Created once per instance, so two Reaction objects built for the same stored entry get
     * different uuids.
     */
    private final transient String uuid = UUIDUtils.randomUUID();


    public Reaction(final String source, final Object id, final String name, final ChMolecule originalSchema,
            final JsonObject properties) {
        this.source = source;
        this.id = id;
        this.name = name;
        // Wraps the given molecule in a new ChMolecule and clears that wrapper's additional data,
        // so the metadata comes only from this object's fields when getSchemaWithAdditionalData
        // runs.
        this.originalSchema = new ChMolecule(originalSchema.getMolecule());
        this.originalSchema.getAdditionalData().clear();
        this.properties = properties;

        // properties must already be assigned, because each of these getters reads it through get.
        final List<String> productTags = getProductTags();
        final List<String> reactantTags = getReactantTags();
        final List<String> customTags = getCustomTags();
        final List<String> functionalGroups = getFunctionalGroups();
        final List<String> mechanisms = getMechanisms();
        // Merging into a TreeSet sorts the tags and drops duplicates across the five lists:
        // product tags ["B","A"] and custom tags ["A"] give [A, B].
        this.tags =  Sets.newTreeSet(Iterables.concat(ImmutableList.of(
                productTags,
                reactantTags,
                customTags,
                functionalGroups,
                mechanisms)));
        // Deprecated views: mechanisms holds the product tags plus the TYPE values,
        // functionalGroups holds the reactant tags plus the FUNCTIONALGROUP values, and categories
        // is the union of the two. Custom tags appear only in tags.
        this.mechanisms.addAll(productTags);
        this.mechanisms.addAll(mechanisms);
        this.functionalGroups.addAll(reactantTags);
        this.functionalGroups.addAll(functionalGroups);
        categories.addAll(this.mechanisms);
        categories.addAll(this.functionalGroups);
    }


    public Set<String> getTags() {
        return tags;
    }

    private List<String> getProductTags() {
        // When the property is absent, the Optional falls back to an empty list, so tag collection
        // never sees a missing value.
        return get(ReactionProperty.PRODUCT_TAGS).getAsStringList().or(ImmutableList.of());
    }

    private List<String> getReactantTags() {
        return get(ReactionProperty.REACTANT_TAGS).getAsStringList().or(ImmutableList.of());
    }

    private List<String> getCustomTags() {
        return get(ReactionProperty.CUSTOM_TAGS).getAsStringList().or(ImmutableList.of());
    }
    private List<String> getFunctionalGroups() {
        return get(ReactionProperty.FUNCTIONALGROUP).getAsStringList().or(ImmutableList.of());
    }

    private List<String> getMechanisms() {
        return get(ReactionProperty.TYPE).getAsStringList().or(ImmutableList.of());
    }

    @Override
    public String toString() {
        return source + "-" + id + ": " + name + " (" + properties + ")";
    }



    public String getSource() {
        return source;
    }
    public Object getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public ChMolecule getSchema() {
        // When originalSchema is null, the molecule is parsed from reactionSchema; otherwise it is
        // rebuilt with its metadata.
        return originalSchema == null ? new ChMolecule(reactionSchema, null) : getSchemaWithAdditionalData();
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(final String imageURL) {
        this.imageURL = imageURL;
    }

    public ChMolecule getExample() {
        // When no example has been set, the schema itself serves as the example.
        return example == null ? getSchema() : example;
    }

    public void setExamples(final Supplier<List<ChMolecule>> examples) {
        this.examples = examples;
    }

    public List<ChMolecule> getExamples() {
        return examples == null ? null : examples.get();
    }

    public void setExample(final ChMolecule example) {
        this.example = example;
    }

    public ChMolecule getSchemaWithAdditionalData() {
        final ChMolecule schemaWithAdditionalData = new ChMolecule(originalSchema.getMolecule());
        // Clears the molecule's own properties as well, so only the entries written below reach
        // the output.
        schemaWithAdditionalData.getMolecule().properties().clear();
        schemaWithAdditionalData.getAdditionalData().clear();
        // Every ReactionProperty gets a key, filled with its simple-string value from the JSON.
        for (final ReactionProperty prop: ReactionProperty.values()) {
            final String value = get(prop).getAsSimpleString();
            schemaWithAdditionalData.getAdditionalData().put(prop.name(), value);
        }

        // Written after the loop, so these fields override any JSON values for the same keys. NAME
        // is written even when null, while the null-checked fields keep the JSON value.
        schemaWithAdditionalData.getAdditionalData().put(ReactionProperty.NAME.name(), name);
        if (source != null) {
            schemaWithAdditionalData.getAdditionalData().put(ReactionProperty.SOURCE.name(), source);
        }
        if (id != null) {
            schemaWithAdditionalData.getAdditionalData().put(ReactionProperty.ID.name(), id);
        }
        if (description != null) {
            schemaWithAdditionalData.getAdditionalData().put(ReactionProperty.DESCRIPTION.name(), description);
        }
        if (example != null) {
            schemaWithAdditionalData.getAdditionalData().put(ReactionProperty.EXAMPLE.name(), example);
        }
        // This key comes from alias(), unlike the others, which come from name().
        schemaWithAdditionalData.getAdditionalData().put(ReactionProperty.UUID.alias(), uuid);
        return schemaWithAdditionalData;
    }

    @Override
    public PropertyValue get(final ReactionProperty prop) {
        // The JSON is parsed again on each read; nothing is cached.
        return ReactionParser.getFromJson(prop, properties);
    }


    public String getUuid() {
        return uuid;
    }
    
    public void setReactionSchema(String schemaString) {
        reactionSchema = schemaString;
    }
    
    public String getReactionSchema(String format, boolean moleculePropertySupported) throws IOException {
        // Text set earlier wins; otherwise the rebuilt schema is exported to the requested format.
        return reactionSchema == null ? WsMolExporter.exportToFormat(getSchemaWithAdditionalData().getMoleculeWithAdditionalData(null, moleculePropertySupported), format) : reactionSchema;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setReactionExample(String reactionExample) {
        this.reactionExample = reactionExample;
    }

    
    public String getReactionExample(String format, boolean moleculePropertySupported) throws IOException {
        // Same as getReactionSchema, but it exports getExample, which falls back to the schema.
        return reactionExample == null ? WsMolExporter.exportToFormat(getExample().getMoleculeWithAdditionalData(null, moleculePropertySupported), format) : reactionExample;
    }


    public String getImageBaseURL() {
        return imageBaseURL;
    }


    public void setImageBaseURL(String imageBaseURL) {
        this.imageBaseURL = imageBaseURL;
    }


    public String getImageCalcURL() {
        return imageCalcURL;
    }


    public void setImageCalcURL(String imageCalcURL) {
        this.imageCalcURL = imageCalcURL;
    }
}
