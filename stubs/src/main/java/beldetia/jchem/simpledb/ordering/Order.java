/* Stand-in for the host platform's Order: sorting of query results by one column. */
package beldetia.jchem.simpledb.ordering;

import java.util.Comparator;
import java.util.Map;

public final class Order {

    private final String field;
    private final boolean ascending;

    public Order(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    /**
     * Numbers compare as numbers, other values as text; rows without the value come last.
     */
    public Comparator<Map<String, Object>> comparator() {
        Comparator<Object> byValue = (a, b) -> a instanceof Number && b instanceof Number
                ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : a.toString().compareTo(b.toString());
        Comparator<Object> c = ascending ? byValue : byValue.reversed();
        return Comparator.comparing(row -> row.get(field), Comparator.nullsLast(c));
    }
}
