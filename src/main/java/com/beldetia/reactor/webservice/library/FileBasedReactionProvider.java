/*
 * Loads reactions from one file read as MRV records. Each record's properties become a
 * DetailedReaction, and the mechanism and functional-group names found along the way are collected
 * into a ReactionTypeHierarchy. getReactions rebuilds both the list and the hierarchy on every
 * call, so getReactionTypeHierarchy reflects the last load and returns null until the first one.
 * Parse and file-access failures are logged and yield an empty list rather than an exception.
 * Saving, editing and deleting throw UnsupportedOperationException.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.formats.MFileFormatUtil;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileBasedReactionProvider implements ReactionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileBasedReactionProvider.class);

    /**
     * Identity of the provider: equals, hashCode and getName are all derived from this file.
     */
    private final File reactionSource;

    /**
     * Replaced by each getReactions call and null before the first one.
     */
    private ReactionTypeHierarchy hierarchy;

    public FileBasedReactionProvider(File source) {
        this.reactionSource = source;
    }

    @Override
    public synchronized List<Reaction> getReactions() {
        try {
            // A fresh hierarchy per call, so names from an earlier load do not remain once the
            // file's records change.
            hierarchy = new ReactionTypeHierarchy();
            List<Reaction> reactionList = new ArrayList<>();
            MRecordReader reader = MFileFormatUtil.createRecordReader(getResourceStream(), "mrv");
            try {
                MRecord record;
                // nextRecord returns null at end of input; each record becomes one reaction, kept
                // in file order.
                while ((record = reader.nextRecord()) != null) {
                    Reaction reaction = parseReaction(record);
                    reactionList.add(reaction);
                }
            } finally {
                // Closed in finally so the reader is released even when a record fails to parse.
                reader.close();
            }
            return reactionList;
        } catch (MRecordParseException e) {
            LOGGER.warn("Reaction file is corrupt: " + reactionSource.getAbsolutePath(), e);
            return Collections.emptyList();
        } catch (IOException e) {
            LOGGER.warn("Reaction file cannot be accessed: " + reactionSource.getAbsolutePath(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Overridable source of the bytes; a missing file surfaces as FileNotFoundException, which the
     * IOException branch of getReactions handles.
     */
    protected InputStream getResourceStream() throws FileNotFoundException {
        return new FileInputStream(reactionSource);
    }

    /**
     * Always four entries in the order selectivity, exclude, reactivity, tolerance, with null for
     * any absent property; Reaction.getSchema reads them back by these positions.
     */
    private static List<String> extractRules(MPropertyContainer properties) {
        List<String> rules = new ArrayList<>();
        rules.add(getProperty(properties, ReactionProperty.SELECTIVITY_PROPERTY.getName()));
        rules.add(getProperty(properties, ReactionProperty.EXCLUDE_PROPERTY.getName()));
        rules.add(getProperty(properties, ReactionProperty.REACTIVITY_PROPERTY.getName()));
        rules.add(getProperty(properties, ReactionProperty.TOLERANCE_PROPERTY.getName()));
        return rules;
    }

    private Reaction parseReaction(MRecord record) {
        MPropertyContainer properties = record.getPropertyContainer();
        List<String> rules = extractRules(properties);
        // The id property is parsed as a decimal int; the name and the comma-separated type string
        // go to the category-aware overload below.
        Reaction reaction = parseReaction(Integer.parseInt(getProperty(properties, ReactionProperty.ID_PROPERTY.getName())),
                getProperty(properties, ReactionProperty.NAME_PROPERTY.getName()),
                getProperty(properties, ReactionProperty.CATEGORY_PROPERTY.getName()), rules);
        reaction.setSchemaString(record.getString());
        reaction.setByProductIndexes(getProperty(properties, ReactionProperty.BYPRODUCT_PROPERTY.getName()));

        // Every DetailedReaction.Properties key present on the record is copied under its toString
        // name. Functional groups are also split on comma-space into the hierarchy, e.g. "amine,
        // ester" adds amine and ester.
        DetailedReaction detailedReaction = new DetailedReaction(reaction);
        for (DetailedReaction.Properties key : DetailedReaction.Properties.values()) {
            String property = getProperty(properties, key.toString());
            if (property != null) {
                detailedReaction.setProperty(key.toString(), property);
                if (DetailedReaction.Properties.FUNCTIONALGROUP.equals(key)) {
                    hierarchy.addFunctionalGroup(property.split(", "));
                }
            }
        }
        return detailedReaction;
    }

    /**
     * Gives the property value's string form, or null when the record has no such key.
     */
    private static String getProperty(MPropertyContainer properties, String key) {
        if (properties.get(key) == null) {
            return null;
        }
        return properties.get(key).getPropValue().toString();
    }

    /**
     * Categories are split on comma-space, e.g. "Addition, Substitution" gives two mechanisms.
     * With no type property the reaction gets an empty category list and nothing is added to the
     * hierarchy. The provider's name is stored as each reaction's source.
     */
    private Reaction parseReaction(int id, String name, String categories, List<String> rules) {
        if (categories == null) {
            return new Reaction(id, getName(), name, new ArrayList<String>(), rules);
        }
        hierarchy.addMechanism(categories.split(", "));
        return new Reaction(id, getName(), name, Arrays.asList(categories.split(", ")), rules);
    }

    @Override
    public String getName() {
        // Cuts at the first dot, e.g. "basic.reactions.mrv" gives "basic"; a name with no dot is
        // returned whole.
        int dotIndex = reactionSource.getName().indexOf('.');
        if (dotIndex < 0) {
            dotIndex = reactionSource.getName().length();
        }
        return reactionSource.getName().substring(0, dotIndex);
    }

    @Override
    public synchronized ReactionTypeHierarchy getReactionTypeHierarchy() {
        return hierarchy;
    }

    @Override
    public boolean equals(Object obj) {
        // Providers are equal when both files have the same absolute path, or both have none;
        // hashCode hashes that same path to stay consistent.
        if (obj instanceof FileBasedReactionProvider) {
            FileBasedReactionProvider anotherProvider = (FileBasedReactionProvider) obj;
            if (reactionSource == null) {
                return anotherProvider.reactionSource == null;
            } else {
                return reactionSource.getAbsolutePath().
                        equals(((FileBasedReactionProvider) obj).reactionSource.getAbsolutePath());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return reactionSource == null ? 0 : reactionSource.getAbsolutePath().hashCode();
    }

    @Override
    public DetailedReaction saveReactionSchema(ChMolecule reactionSchema) {
        throw new UnsupportedOperationException("Filebased provider does not support reaction saving.");
    }

    @Override
    public DetailedReaction editReactionSchema(int id, ChMolecule reactionSchema) {
        throw new UnsupportedOperationException("Filebased provider does not support reaction editing.");
    }

    @Override
    public void deleteReactionSchema(int id) {
        throw new UnsupportedOperationException("Filebased provider does not support reaction deleting.");
    }
}
