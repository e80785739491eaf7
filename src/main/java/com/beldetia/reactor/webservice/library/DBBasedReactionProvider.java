/*
 * Reads reactions from one table of a simple database and writes new, edited or deleted reaction
 * schemas back to it. getReactions pages through the table export, builds a DetailedReaction from
 * each row's structure and stored fields, and rebuilds the type hierarchy from the mechanisms and
 * functional groups it meets. The hierarchy field is shared state that each load replaces.
 * Loading, reading the hierarchy and the save, edit and delete methods are synchronized on the
 * instance. After a save or an edit, the whole table is read again to return the stored record.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.formats.MolExporter;
import beldetia.jchem.simpledb.SimpleDbHandler;
import beldetia.jchem.webservice2.util.moleculeproviders.MolListProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.util.CloseableIterator;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBBasedReactionProvider implements ReactionProvider {

    private static final Logger LOGGER =  LoggerFactory.getLogger(DBBasedReactionProvider.class);

    /**
     * Null until the first getReactions call, then replaced by each later call.
     */
    private ReactionTypeHierarchy hierarchy;

    private final SimpleDbHandler dbHandler;
    private final String dbName;
    private final String tableName;

    DBBasedReactionProvider(SimpleDbHandler dbHandler, String dbName, String tableName) {
        this.dbHandler = dbHandler;
        this.dbName = dbName;
        this.tableName = tableName;
    }

    @Override
    public synchronized List<Reaction> getReactions() {
        // Reset before parsing, because parseReaction adds mechanisms and functional groups to it
        // row by row.
        hierarchy = new ReactionTypeHierarchy();
        List<Reaction> reactionList = new ArrayList<Reaction>();

        CloseableIterator<List<ChMolecule>> sourceIterator = null;
        try {
            sourceIterator = getIterator();
            // A failed export gives a null iterator, which ends the loop at once and yields an
            // empty list.
            while (sourceIterator != null && sourceIterator.hasNext()) {
                reactionList.addAll(processInput(sourceIterator.next()));
            }
        } finally {
            // Closing in finally releases the export even if a row throws while being parsed. A
            // failure to close is only logged, so the collected list is still returned.
            if (sourceIterator != null) {
                try {
                    sourceIterator.close();
                } catch (IOException e) {
                    LOGGER.warn("Reaction source iterator cannot be closed.", e);
                }
            }
        }

        return reactionList;
    }

    private CloseableIterator<List<ChMolecule>> getIterator() {
        try {
            // Each iterator step yields one page of at most 500 rows.
            int maxPageSize = 500;
            return dbHandler.exportData(dbName, tableName, maxPageSize);
        } catch (Exception e) {
            LOGGER.error("Export from data table failed.", e);
            return null;
        }
    }

    private List<Reaction> processInput(List<ChMolecule> input) {
        List<Reaction> reactionList = new ArrayList<Reaction>();
        for (ChMolecule chMolecule : input) {
            DetailedReaction reaction = parseReaction(chMolecule);
            if(reaction != null) {
                reactionList.add(reaction);
            }
        }
        return reactionList;
    }

    /**
     * Always returns four entries, in the order selectivity, exclude, reactivity, tolerance, with
     * null for each field that is missing, so every rule keeps a fixed position.
     */
    private static List<String> extractRules(Map<String, Object> properties) {
        List<String> rules = new ArrayList<String>();
        rules.add(getProperty(properties, ReactionProperty.SELECTIVITY_PROPERTY.getName()));
        rules.add(getProperty(properties, ReactionProperty.EXCLUDE_PROPERTY.getName()));
        rules.add(getProperty(properties, ReactionProperty.REACTIVITY_PROPERTY.getName()));
        rules.add(getProperty(properties, ReactionProperty.TOLERANCE_PROPERTY.getName()));
        return rules;
    }

    private DetailedReaction parseReaction(ChMolecule chMolecule) {
        RxnMolecule rxn = RxnMolecule.getReaction(chMolecule.getMolecule());
        // A row whose structure is not a reaction is skipped with a warning and adds nothing to
        // the result.
        if(rxn == null) {
            LOGGER.warn("Invalid reaction schema found. " + chMolecule);
            return null;
        }
        Map<String, Object> properties = chMolecule.getAdditionalData();
        String idString = getProperty(properties, ReactionProperty.ID_PROPERTY.getName());
        // The id is taken from the id field, then from the table's cd_id column, then defaults to
        // 0. For example, a row with cd_id 17 and no id field gets id 17. A non-numeric value
        // makes parseInt throw, which ends the whole load.
        if(idString == null) {
            idString = getProperty(properties, "cd_id"); // default id field of the simpledb
        }
        if(idString == null) {
            idString = "0";
        }
        List<String> rules = extractRules(properties);
        Reaction reaction = parseReaction(Integer.parseInt(idString), getProperty(properties, ReactionProperty.NAME_PROPERTY.getName()), getProperty(properties, ReactionProperty.CATEGORY_PROPERTY.getName()), rules);
        reaction.setSchema(rxn);
        reaction.setByProductIndexes(getProperty(properties, ReactionProperty.BYPRODUCT_PROPERTY.getName()));
        try {
            // The schema string holds the row exported as MRV text; if export fails, only the
            // schema molecule set above remains.
            reaction.setSchemaString(chMolecule.exportToFormat("mrv"));
        } catch (IOException e) {
            LOGGER.warn("Given structure is not a valid reaction.", e);
        }
        DetailedReaction detailedReaction = new DetailedReaction(reaction);
        // Each detail property present in the row is copied under its lower-case name. Functional
        // groups are also added to the hierarchy after splitting on comma plus space.
        for(DetailedReaction.Properties key: DetailedReaction.Properties.values()) {
            String property = getProperty(properties, key.toString());
            if(property != null) {
                if (DetailedReaction.Properties.FUNCTIONALGROUP.equals(key)) {
                    hierarchy.addFunctionalGroup(property.split(", "));
                }
                detailedReaction.setProperty(key.toString(), property);
            }
        }
        return detailedReaction;
    }

    /**
     * Returns the value as text, or null when the key is missing or maps to null.
     */
    private static String getProperty(Map<String, Object> properties, String key) {
        if(properties.get(key) == null) {
            return null;
        }
        return properties.get(key).toString();
    }

    private Reaction parseReaction(int id, String name, String categories, List<String> rules) {
        // Without categories the reaction gets an empty list. Otherwise "A, B" becomes ["A", "B"],
        // and both are added to the hierarchy as mechanisms.
        if(categories == null) {
            return new Reaction(id, getName(), name, new ArrayList<String>(), rules);
        }
        hierarchy.addMechanism(categories.split(", "));
        return new Reaction(id, getName(), name, Arrays.asList(categories.split(", ")), rules);
    }

    @Override
    public String getName() {
        // The table name also serves as the source name that libraries match against.
        return tableName;
    }

    @Override
    public synchronized ReactionTypeHierarchy getReactionTypeHierarchy() {
        return hierarchy;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DBBasedReactionProvider) {
            DBBasedReactionProvider anotherProvider = (DBBasedReactionProvider) obj;
            // Handlers are compared by reference, while database and table names are compared by
            // value, with two nulls counting as equal. hashCode uses the same three fields, so
            // equal providers get equal hashes.
            boolean dbhEquals = this.dbHandler == anotherProvider.dbHandler;
            boolean dbEquals = this.dbName == null ? anotherProvider.dbName == null : this.dbName.equals(anotherProvider.dbName);
            boolean tableEquals = false;
            if(this.tableName == null) {
                tableEquals = anotherProvider.tableName == null;
            } else {
                tableEquals = this.tableName.equals(anotherProvider.tableName);
            }
            return dbhEquals && dbEquals && tableEquals;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hHash = dbHandler == null ? 0 : dbHandler.hashCode();
        int dbHash = dbName == null ? 0 : dbName.hashCode();
        int tHash = tableName == null ? 0 : tableName.hashCode();
        return hHash * 31 + dbHash * 15 + tHash;
    }

    @Override
    public synchronized DetailedReaction saveReactionSchema(ChMolecule reactionSchema) {
        // A schema must carry a name, either in its extra data or as a property of its molecule.
        if(!isValid(reactionSchema)) {
            throw new IllegalArgumentException("The given request doesn't contain name data.");
        }
        ImportParameters importParams = new ImportParameters();
        importParams.setTableName(tableName);
        saveToDatabase(importParams, reactionSchema);

        // The newest record is taken to be the last row the export returns. Finding it reloads the
        // whole table and rebuilds the hierarchy.
        return getLatestStructure();
    }

    private static boolean isValid(ChMolecule reactionSchema) {
        String name = ReactionProperty.NAME_PROPERTY.getName();
        return reactionSchema.getAdditionalData().get(name) != null || MPropHandler.convertToString(reactionSchema.getMolecule().properties(), name) != null;
    }

    private DetailedReaction getLatestStructure() {
        List<Reaction> allReactions = getReactions();
        if(allReactions.isEmpty()) {
            return null;
        }
        return (DetailedReaction) allReactions.get(allReactions.size() - 1);
    }

    private void saveToDatabase(ImportParameters importParams, ChMolecule chMolecule) {
        try {
            // The table is created on the first save. If listing the tables fails, the table is
            // treated as missing and creation is attempted.
            if(isExist(dbName, tableName)) {
                dbHandler.importDataToExistingTable(new MolListProvider(chMolecule), dbName, importParams, false);
            } else {
                dbHandler.importDataToNewTable(new MolListProvider(chMolecule), dbName, importParams, false);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Reaction schema saving failed.", e);
        }
    }

    private boolean isExist(String dbName, String tableName) {
        try {
            return dbHandler.listTables(dbName).keySet().contains(tableName);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized DetailedReaction editReactionSchema(int id, ChMolecule reactionSchema) {
        if(!isValid(reactionSchema)) {
            throw new IllegalArgumentException("The given request doesn't contain name data.");
        }

        try {
            // A structure already given as text is stored unchanged; otherwise the molecule is
            // exported in the request's own format.
            String structure = reactionSchema.getStructure() instanceof String ? (String) reactionSchema.getStructure() : MolExporter.exportToFormat(reactionSchema.getMolecule(), reactionSchema.getStructureFormat());
            dbHandler.setMolecule(dbName, tableName, id, structure, reactionSchema.getAdditionalData());
        } catch (Exception e) {
            throw new IllegalStateException("Reaction schema saving failed.", e);
        }
        // Finds the edited record by id in a full reload, and returns null if no row has that id.
        return getStructure(id);
    }

    private DetailedReaction getStructure(int id) {
        List<Reaction> allReactions = getReactions();
        if(allReactions.isEmpty()) {
            return null;
        }
        for (Reaction reaction : allReactions) {
            if(reaction.getId() == id) {
                return (DetailedReaction) reaction;
            }
        }
        return null;
    }

    @Override
    public synchronized void deleteReactionSchema(int id) {
        try {
            // Only the database changes here; the hierarchy stays as it was until the next
            // getReactions call.
            dbHandler.deleteMolecule(dbName, tableName, id);
        } catch (Exception e) {
            throw new IllegalStateException("Reaction schema deleting failed.", e);
        }
    }

}
