/* Stand-in for the host platform's simple-database Field: a named column that builds conditions. */
package beldetia.jchem.simpledb.conditions;

import java.util.Collection;

public interface Field<T, C> {

    C equal(T value);

    C in(Collection<T> values);
}
