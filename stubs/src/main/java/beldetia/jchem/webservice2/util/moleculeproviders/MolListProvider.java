/* Stand-in for the host platform's MolListProvider: an import provider over molecules in memory. */
package beldetia.jchem.webservice2.util.moleculeproviders;

import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.webservice2.util.importutil.PropertyStatistics2HeaderInfo;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MolListProvider implements ImportMoleculeProvider {

    private final List<ChMolecule> molecules;
    private int resultCount;

    public MolListProvider(List<ChMolecule> molecules) {
        this.molecules = molecules;
    }

    public MolListProvider(ChMolecule... molecules) {
        this(ImmutableList.copyOf(molecules));
    }

    /**
     * Stops early when the callback reports cancellation.
     */
    @Override
    public PropertiesStatistics writeMolecules(MoleculeOutputStream out, ImportCallback callback) throws IOException {
        PropertiesStatistics stats = new PropertiesStatistics();
        resultCount = 0;
        for (ChMolecule molecule : molecules) {
            if (callback != null && callback.isCancelled()) {
                break;
            }
            out.write(molecule, null);
            molecule.getAdditionalData().forEach(stats::update);
            resultCount++;
            if (callback != null) {
                callback.setProgress(100.0 * resultCount / molecules.size());
            }
        }
        out.flush();
        return stats;
    }

    @Override
    public Map<String, HeaderInfo> getColumnHeaders() {
        PropertiesStatistics stats = new PropertiesStatistics();
        for (ChMolecule molecule : molecules) {
            molecule.getAdditionalData().forEach(stats::update);
        }
        return PropertyStatistics2HeaderInfo.getHeaders(stats);
    }

    @Override
    public int getResultCount() {
        return resultCount;
    }
}
