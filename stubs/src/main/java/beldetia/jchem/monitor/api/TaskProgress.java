/* Stand-in for the host platform's task progress: the monitor object and outcome of a background task. */
package beldetia.jchem.monitor.api;

public class TaskProgress<T> {

    private final T monitor;
    private volatile boolean done;
    private volatile String error;

    TaskProgress(T monitor) {
        this.monitor = monitor;
    }

    /** The monitor object the task reports its progress to (an instance of the class the progress was created with). */
    public T get() {
        return monitor;
    }

    public boolean isDone() {
        return done;
    }

    /** The failure message of a finished task, or null. */
    public String getError() {
        return error;
    }

    void finish(String error) {
        this.error = error;
        this.done = true;
    }
}
