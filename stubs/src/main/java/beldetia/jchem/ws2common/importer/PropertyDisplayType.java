/* Stand-in for the host platform's PropertyDisplayType: how an imported property is shown. */
package beldetia.jchem.ws2common.importer;

public enum PropertyDisplayType { NUMBER, TEXT, STRUCTURE }
