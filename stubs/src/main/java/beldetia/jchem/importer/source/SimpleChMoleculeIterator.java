/* Stand-in for the host platform's record reader: the structures of a text (several records, format detected when null) as ChMolecules. */
package beldetia.jchem.importer.source;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.struc.Molecule;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleChMoleculeIterator implements Iterator<ChMolecule>, Closeable {
    private final Iterator<ChMolecule> records;

    /** Reads every record; a bad one is skipped when ignoreErrors is set and throws MolFormatException otherwise. */
    public SimpleChMoleculeIterator(InputStream in, String format, Charset charset, boolean ignoreErrors) throws IOException {
        List<ChMolecule> read = new ArrayList<>();
        try (MolImporter importer = new MolImporter(in, format, charset)) {
            while (true) {
                try {
                    Molecule mol = importer.read();
                    if (mol == null) {
                        break;
                    }
                    read.add(new ChMolecule(mol));
                } catch (MolFormatException e) {
                    if (!ignoreErrors) {
                        throw e;
                    }
                }
            }
        }
        records = read.iterator();
    }

    @Override
    public boolean hasNext() {
        return records.hasNext();
    }

    @Override
    public ChMolecule next() {
        return records.next();
    }

    @Override
    public void close() {
    }
}
