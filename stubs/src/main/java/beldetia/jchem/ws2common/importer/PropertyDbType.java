/* Stand-in for the host platform's PropertyDbType: storage type of an imported property. */
package beldetia.jchem.ws2common.importer;

public enum PropertyDbType { INT, DOUBLE, STRING, BLOB }
