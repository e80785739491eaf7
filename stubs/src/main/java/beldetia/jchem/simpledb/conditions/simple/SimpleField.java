/* Stand-in for the host platform's SimpleField: a column of the simple database, by name. */
package beldetia.jchem.simpledb.conditions.simple;

import beldetia.jchem.simpledb.conditions.Field;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

public final class SimpleField<T> implements Field<T, SimpleCondition> {

    private final String name;

    private SimpleField(String name) {
        this.name = name;
    }

    public static <T> SimpleField<T> byName(String name, Class<T> type) {
        return new SimpleField<>(name);
    }

    @Override
    public SimpleCondition equal(T value) {
        return new SimpleCondition(name, ImmutableList.of(value));
    }

    @Override
    public SimpleCondition in(Collection<T> values) {
        return new SimpleCondition(name, values);
    }
}
