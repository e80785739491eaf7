/* Stand-in for the host platform's TableInfo: name and row count of a database table. */
package beldetia.jchem.ws2common.dto;

public class TableInfo {

    private final String tableName;
    private final int rowCount;

    public TableInfo(String tableName, int rowCount) {
        this.tableName = tableName;
        this.rowCount = rowCount;
    }

    public String getTableName() {
        return tableName;
    }
}
