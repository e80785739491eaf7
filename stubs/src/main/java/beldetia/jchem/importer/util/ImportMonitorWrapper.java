/* Stand-in for the host platform's ImportMonitorWrapper: the progress of an import task, which an
 * import updates through the ImportCallback side. */
package beldetia.jchem.importer.util;

import beldetia.jchem.ws2chapi.importer.UpdatingImportProgress;

public class ImportMonitorWrapper implements UpdatingImportProgress, ImportCallback {

    private volatile double progress;
    private volatile boolean cancelled;

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public void setProgress(double progress) {
        this.progress = progress;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
