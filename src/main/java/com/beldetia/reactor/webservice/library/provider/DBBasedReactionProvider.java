/*
 * Reads and writes reactions in one table of a database looked up by name through a
 * DatabaseProvider. Reads export the whole table into memory, and the base class caches the
 * result. Each write goes directly to the table and then invalidates that cache, so the next read
 * reloads. A missing table or database reads as an empty library. A save while the table is absent
 * imports through the database handler instead of the table handler.
 */
package com.beldetia.reactor.webservice.library.provider;

import beldetia.jchem.simpledb.conditions.Field;
import beldetia.jchem.simpledb.conditions.simple.SimpleCondition;
import beldetia.jchem.simpledb.conditions.simple.SimpleField;
import beldetia.jchem.simpledb.ordering.Order;
import beldetia.jchem.simpledb.v2.DatabaseHandler;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.ImportCapable;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.webservice2.util.moleculeproviders.MolListProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.util.CloseableIterator;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.PagedListResponse;
import beldetia.jchem.ws2common.dto.PagingRequest;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DBBasedReactionProvider extends AbstractReactionProvider {
	
	private static final Logger LOG = LoggerFactory.getLogger(DBBasedReactionProvider.class);
	/**
	 * Matches the column named by the UUID property's alias; it is used to find a reaction right
	 * after saving it.
	 */
	private static final Field<String, SimpleCondition> UUID_FIELD = SimpleField.byName(ReactionProperty.UUID.alias(), String.class);
	
	private final DatabaseProvider dbProvider;
	private final String dbName;
	private final String tableName;
	
	public DBBasedReactionProvider(DatabaseProvider dbProvider, String dbName, String tableName) {
		// The table name doubles as the provider name, and caching is always on.
		super(tableName, true);
		this.dbProvider = Preconditions.checkNotNull(dbProvider, "DatabaseProvider must be provided for DBBasedReactionProvider!");
		this.dbName = dbName;
		this.tableName = tableName;
	}
	
	private DatabaseHandler getDatabase() {
		return dbProvider.getDatabase(dbName);
	}
	
	private TableHandler getTable() {
		return getDatabase().getTable(tableName);
	}

	@Override
	protected Iterable<ChMolecule> loadReactions() {
		if (!tableExists()) {
			return ImmutableList.of();
		}
		// Exports in pages of 500 rows; the pages are flattened and copied into a list before
		// try-with-resources closes the iterator.
		try (CloseableIterator<List<ChMolecule>> iterator = getTable().exportData(500, null, new Order[0])) {
			return ImmutableList.copyOf(
					Iterators.concat(
							Iterators.transform(iterator, List::iterator)));
		} catch (IOException e) {
			throw ExceptionHandler.asIllegalState(e);
		}
	}

	@Override
	public synchronized Reaction saveReactionSchema(Reaction reaction) {
		ChMolecule schemaStructure = reaction.getSchemaWithAdditionalData();
		ImportParameters importParams = new ImportParameters();
		importParams.setTableName(tableName);
		saveToDatabase(importParams, schemaStructure);
		invalidateCache();
		// The saved row is looked up by the reaction's UUID with a page size of 1, so an empty
		// page means it was not found and fails the check below.
		PagedListResponse<ChMolecule> result = getTable()
				.query(
						new PagingRequest(0, 1),
						UUID_FIELD.equal(reaction.getUuid()),
						new Order[0]);
		Preconditions.checkState(result.getPage().size() == 1, "Cannot find saved reaction!");
		return parse(Iterables.getOnlyElement(result.getPage()));
	}
	
	private void saveToDatabase(ImportParameters importParams, ChMolecule chMolecule) {
		try {
			// Imports into the existing table, or through the database handler when the table is
			// absent, with the table name taken from importParams.
			ImportCapable table = tableExists() ? getTable() : getDatabase();
			table.importData(new MolListProvider(chMolecule), importParams, false);
		} catch (Exception e) {
			throw new IllegalStateException("Reaction schema saving failed: " + e.getMessage(), e);
		}
	}

	private boolean tableExists() {
		try {
			// Any failure while listing tables, including a missing database, counts as the table
			// being absent.
			return getDatabase().listTables().keySet().contains(tableName);
		} catch (Exception e) {
			return false; //database doesn't exist
		}
	}

	@Override
	public synchronized Reaction editReactionSchema(int id, Reaction reaction) {
		ChMolecule schema = reaction.getSchemaWithAdditionalData();
        try {
            // The structure is sent as MRV text together with its additional data, under the
            // explicitly given row id.
            String structure = schema.exportToFormat("mrv");
            getTable().insertOrUpdateRow(id, structure, schema.getAdditionalData());
        } catch (Exception e) {
            throw new IllegalStateException("Reaction schema saving failed.", e);
        }
        invalidateCache();
		// Re-reads through the freshly invalidated cache; the result is null if the id is not
		// present after the update.
		return getStructure(id);
	}
	
    private Reaction getStructure(int id) {
    	Map<Integer,Reaction> allReactions = getReactions();
    	if (allReactions.isEmpty()) {
    		return null;
    	}
        return allReactions.get(id);
    }

	@Override
	public synchronized void deleteReactionSchema(int id) {
		try {
			// The cache is invalidated only after a successful delete; any failure is wrapped in
			// an IllegalStateException.
			getTable().deleteRow(id);
			invalidateCache();
		} catch (Exception e) {
			throw new IllegalStateException("Reaction schema deleting failed.", e);
		}
	}
}
