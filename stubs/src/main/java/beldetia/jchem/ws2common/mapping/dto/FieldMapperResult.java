/* Stand-in for the host platform's field mapper result: one result set per structure, in input order. */
package beldetia.jchem.ws2common.mapping.dto;

import java.util.List;

public class FieldMapperResult {

    private final List<BatchResultSet> data;

    public FieldMapperResult(List<BatchResultSet> data) {
        this.data = data;
    }

    public List<BatchResultSet> getData() {
        return data;
    }
}
