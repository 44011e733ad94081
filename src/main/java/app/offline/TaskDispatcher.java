/*
 * Runs work on one shared cached pool. post and execute behave the same, and because a new thread
 * starts whenever none is idle, tasks may run at the same time and in no set order.
 */
package app.offline;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the offline module.
 */
public class TaskDispatcher {
    private static final TaskDispatcher instance = new TaskDispatcher();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
