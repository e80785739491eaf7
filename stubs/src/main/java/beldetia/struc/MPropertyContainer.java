/* Stand-in for the toolkit's property container: the named properties of a molecule, in insertion order. */
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

public class MPropertyContainer {
    final Map<String, MProp> map = new LinkedHashMap<>();

    public MProp get(String name) {
        return map.get(name);
    }

    public void remove(MProp prop) {
        map.values().remove(prop);
    }

    public void clear() {
        map.clear();
    }

    public String[] getKeys() {
        return map.keySet().toArray(new String[0]);
    }
}
