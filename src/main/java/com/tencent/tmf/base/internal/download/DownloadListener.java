package com.tencent.tmf.base.internal.download;

public interface DownloadListener {

    /**
     * Called on the main thread, but never for paused or cancelled tasks.
     */
    void onDownloadComplete(int downloadId);

    void onError(int downloadId, DownloadErrorInfo errorInfo);
}
