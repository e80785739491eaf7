/* Stand-in for the host platform's PropertiesStatistics: the properties seen during an import, with
 * their types, in a given or first-seen order. */
package beldetia.jchem.ws2common.importer;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.struc.Molecule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class PropertiesStatistics {

    private final Map<String, PropertyType> types = Maps.newLinkedHashMap();
    private List<String> order;

    /**
     * A property seen again keeps the wider of the two storage types and the larger length.
     */
    public void update(String name, PropertyDbType dbType, PropertyDisplayType displayType, int maxLength) {
        PropertyType old = types.get(name);
        if (old != null && old.getDbType().compareTo(dbType) > 0) {
            dbType = old.getDbType();
            displayType = old.getDisplayType();
        }
        if (old != null) {
            maxLength = Math.max(maxLength, old.getMaxLength());
        }
        types.put(name, new PropertyType(dbType, displayType, maxLength));
    }

    /**
     * Infers the types from a value: whole numbers, other numbers, structures or text.
     */
    public void update(String name, Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            update(name, PropertyDbType.INT, PropertyDisplayType.NUMBER, 0);
        } else if (value instanceof Number) {
            update(name, PropertyDbType.DOUBLE, PropertyDisplayType.NUMBER, 0);
        } else if (value instanceof Molecule || value instanceof ChMolecule) {
            update(name, PropertyDbType.BLOB, PropertyDisplayType.STRUCTURE, 0);
        } else if (value != null) {
            update(name, PropertyDbType.STRING, PropertyDisplayType.TEXT, value.toString().length());
        }
    }

    public void setOrderOfProperties(List<String> order) {
        this.order = order;
    }

    /**
     * The given order first, then any other property in the order it was first seen.
     */
    public List<String> getPropertyList() {
        List<String> result = Lists.newArrayList();
        if (order != null) {
            order.stream().filter(types::containsKey).forEach(result::add);
        }
        types.keySet().stream().filter(k -> !result.contains(k)).forEach(result::add);
        return result;
    }

    public PropertyType getPropertyType(String name) {
        return types.get(name);
    }
}
