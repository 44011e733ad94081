package com.tencent.tmf.base.internal.download;

public interface ProgressCallback {

    /**
     * When delivered through ResponseSource, this runs on the main thread.
     */
    void onProgress(ProgressInfo progressInfo);
}
