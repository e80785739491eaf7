/* Stand-in for the host platform's ImportParameters: target table, monitor id, column mappings and
 * additional data that the database keeps as the table's metadata. */
package beldetia.jchem.ws2common.dto;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

public class ImportParameters {

    private String tableName;
    private String monitorId;
    private final List<HeaderInfo> columnMappings = Lists.newArrayList();
    private final Map<String, JsonElement> additionalData = Maps.newLinkedHashMap();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public List<HeaderInfo> getColumnMappings() {
        return columnMappings;
    }

    public Map<String, JsonElement> getAdditionalData() {
        return additionalData;
    }
}
