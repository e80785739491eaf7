/* Stand-in for the host platform's batch result set: the calculated fields of one structure, by field name. */
package beldetia.jchem.ws2common.mapping.dto;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.collect.Maps;

import java.util.Map;

public class BatchResultSet {

    private final Map<String, Object> data = Maps.newLinkedHashMap();
    private Map<String, String> errors;

    /** A failed field goes to the errors (message) instead of the data. */
    public void put(String field, BatchResult result) {
        if (result.getError() == null) {
            data.put(field, result.getResult());
        } else {
            if (errors == null) {
                errors = Maps.newLinkedHashMap();
            }
            errors.put(field, result.getError());
        }
    }

    public Map<String, Object> getData() {
        return data;
    }
}
