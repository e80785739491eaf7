/* Stand-in for the host platform's task manager: background tasks tracked by monitor id, and the shared executors. */
package beldetia.jchem.monitor.api;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TaskManager {

    @FunctionalInterface
    public interface Task<R, P> {
        TaskResult<R> run(Object input, TaskProgress<? extends P> progress) throws Exception;
    }

    private static final ThreadLocal<TaskProgress<?>> CURRENT = new ThreadLocal<>();

    private final Map<String, TaskProgress<?>> progresses = new ConcurrentHashMap<>();
    // Tasks, background I/O and CPU work get separate pools, so a task waiting for work never holds the pool the work needs.
    private final ExecutorService tasks = Executors.newCachedThreadPool(threads("task-%d"));
    private final ExecutorService executor2 = Executors.newCachedThreadPool(threads("io-%d"));
    private final ExecutorService executor3 = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), threads("worker-%d"));

    private static ThreadFactory threads(String format) {
        return new ThreadFactoryBuilder().setNameFormat(format).setDaemon(true).build();
    }

    /** A fresh progress with a new monitor object (made by the class's no-argument constructor), registered under the monitor id unless it is null. */
    public <T> TaskProgress<T> createOrResetProgress(Class<T> monitorType, String monitorId) throws ReflectiveOperationException {
        TaskProgress<T> progress = new TaskProgress<>(monitorType.getDeclaredConstructor().newInstance());
        if (monitorId != null) {
            progresses.put(monitorId, progress);
        }
        return progress;
    }

    public TaskProgress<?> getProgress(String monitorId) {
        return monitorId == null ? null : progresses.get(monitorId);
    }

    /** The progress of the task running on the calling thread, or null outside a task. */
    public static TaskProgress<?> currentProgress() {
        return CURRENT.get();
    }

    public <R, P> BackgroundTask<R, P> submit(Task<R, P> task, Object input, TaskProgress<? extends P> progress, String monitorId,
            boolean isCancellable) {
        Future<TaskResult<R>> future = tasks.submit(() -> {
            CURRENT.set(progress);
            try {
                TaskResult<R> result = task.run(input, progress);
                progress.finish(null);
                return result;
            } catch (Exception | Error e) {
                progress.finish(String.valueOf(e.getMessage()));
                throw e;
            } finally {
                CURRENT.remove();
            }
        });
        return new BackgroundTask<>(future);
    }

    public ExecutorService getExecutor2() {
        return executor2;
    }

    public ExecutorService getExecutor3() {
        return executor3;
    }

    public void shutdown() {
        tasks.shutdownNow();
        executor2.shutdownNow();
        executor3.shutdownNow();
    }
}
