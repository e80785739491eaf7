/* Stand-in for the host platform's export stream factory: molecule streams writing sdf, smiles or
 * mrv files, each molecule with its additional data as properties. */
package beldetia.jchem.webservice2.util.exporter;

import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.WsMolExporter;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStreamProvider;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class MoleculeOutputStreamProvicerFactory {

    private static final Map<String, String> MEDIA_TYPES = ImmutableMap.of(
            "sdf", "chemical/x-mdl-sdfile", "smiles", "chemical/x-daylight-smiles", "mrv", "chemical/x-mrv");

    private MoleculeOutputStreamProvicerFactory() {
    }

    /**
     * Fails with IllegalArgumentException for a format other than sdf, smiles or mrv.
     */
    public static MoleculeOutputStreamProvider createProvider(final String format, GlobalCache globalCache) {
        final String mediaType = MEDIA_TYPES.get(format);
        Preconditions.checkArgument(mediaType != null, "Unsupported export format: %s", format);
        return new MoleculeOutputStreamProvider() {
            @Override
            public MoleculeOutputStream open(OutputStream out) throws IOException {
                final WsMolExporter exporter = new WsMolExporter(out, format, StandardCharsets.UTF_8);
                return new MoleculeOutputStream() {
                    @Override
                    public void write(ChMolecule molecule, Integer id) throws IOException {
                        exporter.write(molecule.getMoleculeWithAdditionalData(null, false));
                    }

                    @Override
                    public void close() throws IOException {
                        exporter.close();
                    }
                };
            }

            @Override
            public String getMediaType() {
                return mediaType;
            }
        };
    }
}
