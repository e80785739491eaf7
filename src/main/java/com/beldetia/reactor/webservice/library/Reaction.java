/*
 * Value object for one library reaction: identity fields, sorted category names, functional
 * groups, the reaction schema as text, and four rule strings. The schema text is parsed into an
 * RxnMolecule on the first getSchema call and cached, with the rules attached as molecule
 * properties. Equality considers only the name and the categories, both ignoring case.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Reaction {

    private final int id;

    private final String source;

    private final String name;

    private String schemaString;

    /**
     * Parsed form of schemaString, built on demand by getSchema; transient, so Java serialization
     * skips it along with the other transient fields.
     */
    private transient RxnMolecule schema;

    private transient String byProductIndexes;

    protected final List<String> categories;

    /**
     * Sorted copy of the given categories; the categories field below starts as a copy of this
     * list.
     */
    protected final List<String> mechanisms;

    protected final List<String> functionalGroups;

    protected transient List<String> rules;

    /**
     * Input categories are copied and sorted, e.g. [Substitution, Addition] becomes [Addition,
     * Substitution], so equals can compare them position by position whatever the input order.
     * Null categories give empty lists, and rules are kept as passed, not copied.
     */
    public Reaction(int id, String source, String name, List<String> categories, List<String> rules) {
        this.id = id;
        this.name = name;
        this.source = source;
        mechanisms = new ArrayList<String>();
        if (categories != null) {
            mechanisms.addAll(categories);
        }
        Collections.sort(mechanisms);
        functionalGroups = new ArrayList<>();
        this.categories = new ArrayList<String>();
        this.categories.addAll(mechanisms);
        this.rules = rules;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public List<String> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    public List<String> getFunctionalGroups() {
        return Collections.unmodifiableList(functionalGroups);
    }

    /**
     * Replaces the contents rather than the list, so the final field and any unmodifiable views
     * already handed out stay in step.
     */
    public void setFunctionalGroups(List<String> functionalGroups) {
        this.functionalGroups.clear();
        this.functionalGroups.addAll(functionalGroups);
    }

    public List<String> getMechanisms() {
        return Collections.unmodifiableList(mechanisms);
    }

    public String getSchemaString() {
        return schemaString;
    }

    /**
     * Parses until it succeeds once: on a format error the failure is logged, null is returned and
     * the next call tries again. Non-null rules must hold at least four entries, read in the order
     * FileBasedReactionProvider.extractRules writes them.
     */
    public RxnMolecule getSchema() {
        if (schema == null && schemaString != null) {
            try {
                schema = RxnMolecule.getReaction(MolImporter.importMol(schemaString));
                if (rules != null) {
                    schema.setProperty(ReactionProvider.ReactionProperty.SELECTIVITY_PROPERTY.getName(), rules.get(0));
                    schema.setProperty(ReactionProvider.ReactionProperty.EXCLUDE_PROPERTY.getName(), rules.get(1));
                    schema.setProperty(ReactionProvider.ReactionProperty.REACTIVITY_PROPERTY.getName(), rules.get(2));
                    schema.setProperty(ReactionProvider.ReactionProperty.TOLERANCE_PROPERTY.getName(), rules.get(3));
                }
            } catch (MolFormatException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                        "Invalid schema string: " + this.schemaString, e);
            }
        }
        return schema;
    }

    /**
     * Sets the cached molecule directly, so getSchema returns it without parsing or attaching
     * rules.
     */
    public void setSchema(RxnMolecule schema) {
        this.schema = schema;
    }

    public void setSchemaString(String schema) {
        this.schemaString = schema;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Reaction) {
            Reaction reaction = (Reaction) obj;
            // Id and source are ignored, so two reactions with the same name and categories,
            // ignoring case, are equal even when they come from different sources.
            boolean nameOk = name == null ? reaction.name == null : name.equalsIgnoreCase(reaction.name);
            return nameOk && equalsAll(categories, reaction.categories);
        }
        return false;
    }

    private static boolean equalsAll(List<String> one, List<String> other) {
        if (one == null) {
            return other == null;
        } else if (other == null || one.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < one.size(); i++) {
            if (!one.get(i).equalsIgnoreCase(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Lower-cased, as equals ignores case.
        int nameHash = name == null ? 0 : name.toLowerCase(Locale.ROOT).hashCode();
        // E.g. [Addition, Ring] hashes as "[addition, ring]", which matches equals comparing each
        // category ignoring case.
        int catHash = categories == null ? 0 : categories.toString().toLowerCase(Locale.ROOT).hashCode();
        return nameHash + 7 * catHash;
    }

    public List<String> getRules() {
        return rules;
    }

    public String getByProductIndexes() {
        return byProductIndexes;
    }

    public void setByProductIndexes(String byProductIndexes) {
        this.byProductIndexes = byProductIndexes;
    }
}
