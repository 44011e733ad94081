package com.tencent.tmf.base.core.download.model;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tmf.base.core.download.TaskState;
import com.tencent.tmf.base.internal.download.DownloadListener;
import com.tencent.tmf.base.internal.download.ProgressCallback;
import com.tencent.tmf.base.internal.download.StartListener;

import java.io.File;

/**
 * State of one download. The id is the same for the same url, directory and file name.
 */
public class DownloadInfo {

    private final int id;
    private String url;
    private final String filePath;
    /**
     * volatile so that a state set by cancel on one thread is seen by the thread running the
     * download.
     */
    private volatile TaskState state = TaskState.QUEUED;
    private long downloadedSize;
    private long totalSize;
    private StartListener startListener;
    private ProgressCallback callback;
    private DownloadListener downloadListener;

    public DownloadInfo(String url, String dirPath, String fileName) {
        this.url = url;
        this.filePath = new File(dirPath, fileName).getPath();
        // Equal url, directory and name give equal ids, so a second task for the same target
        // replaces the first in TaskManager's map. Distinct inputs can still collide, since this
        // is a String hash. A later setUrl, as on redirect, never changes the id.
        this.id = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The current url, which after a redirect is the redirect target.
     */
    public String getDisplayUrl() {
        return url;
    }

    /**
     * The full path of the downloaded file.
     */
    public String getFileName() {
        return filePath;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * Connection sends a Range header whenever this is above zero.
     */
    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public ProgressCallback getCallback() {
        return callback;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Called when the body starts to arrive: marks the task running and tells the start listener
     * on the main thread.
     */
    public void beginTransfer() {
        state = TaskState.RUNNING;
        // Copied to a local so the posted Runnable uses the listener set at this moment.
        final StartListener listener = startListener;
        if (listener != null) {
            // The listener runs later on the main thread, after this method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartOrResume();
                }
            });
        }
    }
}
