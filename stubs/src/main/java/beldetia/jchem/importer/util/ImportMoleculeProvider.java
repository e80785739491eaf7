/* Stand-in for the host platform's ImportMoleculeProvider: a source of molecules for an import. */
package beldetia.jchem.importer.util;

import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;

import java.io.IOException;
import java.util.Map;

public interface ImportMoleculeProvider {

    /**
     * Writes all molecules to out and returns the statistics of their properties.
     */
    PropertiesStatistics writeMolecules(MoleculeOutputStream out, ImportCallback callback) throws IOException;

    /**
     * The columns the molecules will carry, known before writing.
     */
    Map<String, HeaderInfo> getColumnHeaders();

    int getResultCount();
}
