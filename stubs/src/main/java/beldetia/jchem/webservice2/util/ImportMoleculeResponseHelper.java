/* Stand-in for the host platform's ImportMoleculeResponseHelper: writes a provider's molecules into a
 * file and wraps it in a download response. */
package beldetia.jchem.webservice2.util;

import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.importer.util.ImportMoleculeProvider;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.monitor.api.TaskProgress;
import beldetia.jchem.ws2base.util.ResponseWithFileName;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStream;
import beldetia.jchem.ws2chapi.exporter.MoleculeOutputStreamProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

public final class ImportMoleculeResponseHelper {

    private ImportMoleculeResponseHelper() {
    }

    /**
     * The molecules are written now, on the calling thread, so the response holds the whole file; inside a
     * background task the progress goes to that task's monitor.
     */
    public static Response createStreamingResponse(String fileName, ImportMoleculeProvider provider, MoleculeOutputStreamProvider streams)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MoleculeOutputStream out = streams.open(bytes)) {
            TaskProgress<?> progress = TaskManager.currentProgress();
            provider.writeMolecules(out, progress != null && progress.get() instanceof ImportCallback ? (ImportCallback) progress.get() : null);
        }
        return Response.ok(new ResponseWithFileName(fileName, streams.getMediaType(), bytes.toByteArray()), streams.getMediaType())
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + fileName + "\"")
                .build();
    }
}
