/* Stand-in for the toolkit's substructure search options: the options set, as an option string. */
package beldetia.sss.search;

import java.util.Map;
import java.util.TreeMap;

public class MolSearchOptions {
    private final Map<String, Object> options = new TreeMap<>();

    public MolSearchOptions(int searchType) {
        options.put("searchType", searchType);
    }

    public void setOrderSensitiveSearch(boolean value) {
        options.put("orderSensitive", value);
    }

    public void setDoubleBondStereoMatchingMode(int mode) {
        options.put("doubleBondStereo", mode);
    }

    public void setMarkushEnabled(boolean value) {
        options.put("markush", value);
    }

    public void setUndefinedRAtom(int mode) {
        options.put("undefinedRAtom", mode);
    }

    public void setBridgingRAllowed(boolean value) {
        options.put("bridgingR", value);
    }

    /** The options as "name:value" pairs joined by spaces. */
    public String getAllOptionsAsString() {
        StringBuilder text = new StringBuilder();
        options.forEach((k, v) -> text.append(text.length() > 0 ? " " : "").append(k).append(':').append(v));
        return text.toString();
    }
}
