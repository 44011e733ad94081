/*
 * Runnable that hands a task's own URL to its callback, used when the URL names no bid and so no
 * download runs.
 */
package app.offline;

public class UrlCallbackRunnable implements Runnable {

    public final UrlLoadTask task;

    public UrlCallbackRunnable(UrlLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.callback(task.url);
        }
    }
}
