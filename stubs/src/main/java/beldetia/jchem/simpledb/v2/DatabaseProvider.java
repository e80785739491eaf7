/* Stand-in for the host platform's DatabaseProvider: in-memory databases by config name; null names
 * the default one, any other is created on first use. */
package beldetia.jchem.simpledb.v2;

import beldetia.jchem.importer.util.ImportCallback;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.monitor.api.TaskProgress;
import beldetia.jchem.ws2common.dto.ImportParameters;

import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseProvider {

    private static final String DEFAULT = "default";

    private final Map<String, DatabaseHandler> databases = new ConcurrentHashMap<>();

    public DatabaseHandler getDatabase(String configName) {
        return databases.computeIfAbsent(MoreObjects.firstNonNull(configName, DEFAULT), DatabaseHandler::new);
    }

    /**
     * An import that names a monitor id reports to that monitor: the one of the background task it
     * runs in, when the monitor takes import progress. Imports without a monitor id report nowhere.
     */
    static ImportCallback monitorOf(ImportParameters params) {
        TaskProgress<?> progress = params.getMonitorId() == null ? null : TaskManager.currentProgress();
        return progress != null && progress.get() instanceof ImportCallback ? (ImportCallback) progress.get() : null;
    }
}
