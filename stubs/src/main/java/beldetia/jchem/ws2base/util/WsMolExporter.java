/* Stand-in for the host platform's molecule exporter: writes molecules one after the other in a format (mrv, smiles, mol, rxn, sdf). */
package beldetia.jchem.ws2base.util;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class WsMolExporter implements Closeable {
    private final MolExporter exporter;

    public WsMolExporter(OutputStream out, String format, Charset charset) throws IOException {
        exporter = new MolExporter(out, format, charset);
    }

    public static String exportToFormat(Molecule mol, String format) throws IOException {
        return MolExporter.exportToFormat(mol, format);
    }

    public void write(Molecule mol) throws IOException {
        exporter.write(mol);
    }

    @Override
    public void close() throws IOException {
        exporter.close();
    }
}
