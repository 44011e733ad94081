/*
 * Delivers the string from the download listener's onFinish to the task's callback. Unlike
 * UrlCallbackRunnable, it passes that string rather than the task's own URL.
 */
package app.offline;

public class UrlResultRunnable implements Runnable {

    public final UrlLoadListener listener;
    public final String url;

    public UrlResultRunnable(UrlLoadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        if (listener.task.callback != null) {
            listener.task.callback.callback(url);
        }
    }
}
