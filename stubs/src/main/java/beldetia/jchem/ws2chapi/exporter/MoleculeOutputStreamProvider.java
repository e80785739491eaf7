/* Stand-in for the host platform's MoleculeOutputStreamProvider: opens molecule streams of one file format. */
package beldetia.jchem.ws2chapi.exporter;

import java.io.IOException;
import java.io.OutputStream;

public interface MoleculeOutputStreamProvider {

    MoleculeOutputStream open(OutputStream out) throws IOException;

    String getMediaType();
}
