/* Stand-in for the host platform's field source: where a field's value comes from. */
package beldetia.jchem.ws2common.dto;

public enum FieldSource {
    DATABASE, CALCULATOR
}
