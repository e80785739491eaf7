/* Stand-in for the host platform's MoleculeOutputStream: the sink an import provider writes molecules to. */
package beldetia.jchem.ws2chapi.exporter;

import beldetia.jchem.ws2base.dto.ChMolecule;

import java.io.Closeable;
import java.io.IOException;

public interface MoleculeOutputStream extends Closeable {

    /**
     * @param id the row id to write to; null takes the next one
     */
    void write(ChMolecule molecule, Integer id) throws IOException;

    default void flush() throws IOException {
    }

    @Override
    default void close() throws IOException {
    }
}
