/* Stand-in for the host platform's field type of a calculated or stored field. */
package beldetia.jchem.ws2common.dto;

public enum FieldType {
    TEXT, NUMBER, STRUCTURE, COMPLEX
}
