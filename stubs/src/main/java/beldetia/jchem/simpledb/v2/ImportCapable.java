/* Stand-in for the host platform's ImportCapable: something molecules can be imported into. */
package beldetia.jchem.simpledb.v2;

import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.dto.ImportResultResponse;

public interface ImportCapable {

    /**
     * @param uniqueName on a database: when the table name is taken, import into a new table with a
     *                   numbered name instead of appending; a table always appends
     */
    ImportResultResponse importData(ImportMoleculeProvider provider, ImportParameters params, boolean uniqueName);
}
