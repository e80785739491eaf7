/* Stand-in for the toolkit's molecule property: one named value of a molecule. */
package beldetia.struc;

public class MProp {
    private final String name;
    private final Object value;

    public MProp(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getPropValue() {
        return value;
    }
}
