/*
 * Download listener that posts the message from onFinish to the task's callback through
 * MainThreadPoster, by way of UrlResultRunnable.
 */
package app.offline;

public class UrlLoadListener implements ResourceDownloader.ResourceDownloadListener {

    public final UrlLoadTask task;

    public UrlLoadListener(UrlLoadTask task) {
        this.task = task;
    }

    @Override
    public void onFinish(String msg) {
        MainThreadPoster.getInstance().post(new UrlResultRunnable(this, msg));
    }
}
