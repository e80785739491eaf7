/* Stand-in for the host platform's PropertyStatistics2HeaderInfo: converts import statistics to
 * column headers and back. */
package beldetia.jchem.webservice2.util.importutil;

import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.jchem.ws2common.importer.PropertyDbType;
import beldetia.jchem.ws2common.importer.PropertyDisplayType;
import beldetia.jchem.ws2common.importer.PropertyType;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public final class PropertyStatistics2HeaderInfo {

    private PropertyStatistics2HeaderInfo() {
    }

    /**
     * One header per property, in the statistics' property order.
     */
    public static Map<String, HeaderInfo> getHeaders(PropertiesStatistics stats) {
        Map<String, HeaderInfo> headers = Maps.newLinkedHashMap();
        for (String name : stats.getPropertyList()) {
            PropertyType type = stats.getPropertyType(name);
            headers.put(name, new HeaderInfo(name, FieldType.valueOf(type.getDisplayType().name()), type.getDbType(), type.getMaxLength()));
        }
        return headers;
    }

    /**
     * Statistics of the stored columns among the headers (calculated fields are skipped), in
     * header order.
     */
    public static PropertiesStatistics getStats(Map<String, HeaderInfo> headers) {
        PropertiesStatistics stats = new PropertiesStatistics();
        for (Map.Entry<String, HeaderInfo> e : headers.entrySet()) {
            HeaderInfo h = e.getValue();
            if (h.getDbType() != null) {
                stats.update(e.getKey(), h.getDbType(), PropertyDisplayType.valueOf(h.getType().name()), h.getMaxLength());
            }
        }
        stats.setOrderOfProperties(Lists.newArrayList(headers.keySet()));
        return stats;
    }

    /**
     * The column mappings of an import: each stored column under its property name.
     */
    public static List<HeaderInfo> extractPropertyMapping(Map<String, HeaderInfo> headers) {
        List<HeaderInfo> mappings = Lists.newArrayList();
        headers.forEach((name, h) -> mappings.add(new HeaderInfo(name, h.getType(),
                h.getDbType() == null ? PropertyDbType.STRING : h.getDbType(), h.getMaxLength())));
        return mappings;
    }
}
