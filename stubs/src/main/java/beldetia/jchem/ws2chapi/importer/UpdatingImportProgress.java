/* Stand-in for the host platform's UpdatingImportProgress: progress (0..100) of an import that can be cancelled. */
package beldetia.jchem.ws2chapi.importer;

public interface UpdatingImportProgress {

    double getProgress();

    void setProgress(double progress);

    boolean isCancelled();

    void cancel();
}
