/* Stand-in for the host platform's DatabaseHandler: one in-memory database holding tables by name. */
package beldetia.jchem.simpledb.v2;

import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;
import beldetia.jchem.ws2common.dto.TableInfo;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

public class DatabaseHandler implements ImportCapable {

    private final String name;
    private final Map<String, TableHandler> tables = Maps.newLinkedHashMap();

    DatabaseHandler(String name) {
        this.name = name;
    }

    public synchronized TableHandler getTable(String tableName) {
        TableHandler table = tables.get(tableName);
        Preconditions.checkArgument(table != null, "No table %s in database %s", tableName, name);
        return table;
    }

    public synchronized Map<String, TableInfo> listTables() {
        return Maps.newLinkedHashMap(Maps.transformValues(tables, TableHandler::getInfo));
    }

    /**
     * Creates the table named in the parameters, with their additional data as its metadata, or
     * appends to it when it exists (unless uniqueName asks for a fresh numbered table).
     */
    @Override
    public ImportResultResponse importData(ImportMoleculeProvider molecules, ImportParameters params, boolean uniqueName) {
        Preconditions.checkArgument(params.getTableName() != null, "Table name is required for import!");
        TableHandler table;
        synchronized (this) {
            String tableName = params.getTableName();
            for (int i = 2; uniqueName && tables.containsKey(tableName); i++) {
                tableName = params.getTableName() + " (" + i + ")";
            }
            table = tables.get(tableName);
            if (table == null) {
                table = new TableHandler(tableName, params.getAdditionalData());
                tables.put(tableName, table);
            }
        }
        return table.importRows(molecules, params, DatabaseProvider.monitorOf(params));
    }
}
