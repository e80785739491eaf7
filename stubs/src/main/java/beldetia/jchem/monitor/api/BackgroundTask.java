/* Stand-in for the host platform's background task: a submitted task whose result can be waited for. */
package beldetia.jchem.monitor.api;

import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class BackgroundTask<R, P> {

    private final Future<TaskResult<R>> future;

    BackgroundTask(Future<TaskResult<R>> future) {
        this.future = future;
    }

    /**
     * Blocks until the task ends. A runtime failure of the task comes as UncheckedExecutionException,
     * a checked one as ExecutionException, both carrying the task's exception as cause.
     */
    public R waitForResult() throws ExecutionException, InterruptedException {
        try {
            return future.get().getResult();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw new UncheckedExecutionException(e.getCause());
            }
            throw e;
        }
    }
}
