/* Stand-in for the host platform's ImportCallback: receives import progress and reports cancellation. */
package beldetia.jchem.importer.util;

public interface ImportCallback {

    void setProgress(double progress);

    boolean isCancelled();
}
