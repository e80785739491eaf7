/* Stand-in for the host platform's task result: the value a background task ends with. */
package beldetia.jchem.monitor.api;

public final class TaskResult<R> {

    private final R result;

    private TaskResult(R result) {
        this.result = result;
    }

    /** The task's value; its progress is marked finished without error. */
    public static <R> TaskResult<R> success(R result, TaskProgress<?> progress) {
        if (progress != null) {
            progress.finish(null);
        }
        return new TaskResult<>(result);
    }

    public R getResult() {
        return result;
    }
}
