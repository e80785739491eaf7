/* Stand-in for the host platform's advanced field result: a field made of named values and of structures the field mapper renders afterwards. */
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.struc.Molecule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AdvancedFieldResult {

    private final Map<String, Object> data = Maps.newLinkedHashMap();
    private final Map<String, FieldType> types = Maps.newLinkedHashMap();
    private final transient Map<String, List<Molecule>> postProcessData = Maps.newLinkedHashMap();

    /** With multiple the value (a collection: its elements) is added to the entry's list, else it replaces the entry. */
    @SuppressWarnings("unchecked")
    public synchronized void put(String name, Object value, FieldType type, boolean multiple) {
        types.put(name, type);
        if (!multiple) {
            data.put(name, value);
            return;
        }
        List<Object> list = (List<Object>) data.computeIfAbsent(name, k -> Lists.newArrayList());
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else {
            list.add(value);
        }
    }

    /** A structure to be rendered by the field mapper; with multiple it is added to the entry's list, else it replaces it. */
    public synchronized void addPostProcressData(String name, Molecule molecule, boolean multiple) {
        List<Molecule> list = postProcessData.computeIfAbsent(name, k -> Lists.newArrayList());
        if (!multiple) {
            list.clear();
        }
        list.add(molecule);
    }

    public synchronized Map<String, Object> getData() {
        return data;
    }

    public synchronized Map<String, List<Molecule>> getPostProcessData() {
        return postProcessData;
    }

    /** Moves the waiting structures into the data, each converted by the given function. */
    public synchronized void postProcess(Function<Molecule, Object> converter) {
        for (Map.Entry<String, List<Molecule>> entry : postProcessData.entrySet()) {
            types.put(entry.getKey(), FieldType.STRUCTURE);
            data.put(entry.getKey(), Lists.newArrayList(Lists.transform(entry.getValue(), converter::apply)));
        }
        postProcessData.clear();
    }
}
