/* Stand-in for the host platform's SimpleCondition: a row filter on one column (cd_id or a property),
 * matching when the row's value is among the given values. */
package beldetia.jchem.simpledb.conditions.simple;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class SimpleCondition {

    private final String field;
    private final Set<String> values;

    SimpleCondition(String field, Collection<?> values) {
        this.field = field;
        this.values = values.stream().map(String::valueOf).collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Values are compared by their text, so 5 and "5" match.
     */
    public boolean matches(Map<String, Object> row) {
        Object value = row.get(field);
        return value != null && values.contains(Objects.toString(value));
    }
}
