/* Stand-in for the host platform's ImportResultResponse: the table written and the rows imported. */
package beldetia.jchem.ws2common.dto;

public class ImportResultResponse {

    private final TableInfo table;
    private final int importedCount;

    public ImportResultResponse(TableInfo table, int importedCount) {
        this.table = table;
        this.importedCount = importedCount;
    }

    public TableInfo getTable() {
        return table;
    }
}
