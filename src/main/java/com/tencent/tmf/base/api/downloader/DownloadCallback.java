/*
 * Receives download outcomes: progress, finish and error events on the UI thread, with finish and
 * error delivered a second time on a background thread. In FileDownloader the background call is
 * posted only after the UI call has run.
 */
package com.tencent.tmf.base.api.downloader;

import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;

public interface DownloadCallback {
    /**
     * 注意： 回调在UI线程
     */
    void onProgressOnUiThread(DownloadProgressInfo progressInfo);

    /**
     * 注意： 回调在UI线程
     */
    void onFinishOnUiThread(DownloadInfo info);

    /**
     * 注意： 回调在子线程里面
     */
    void onFinishOnThread(DownloadInfo info);

    /**
     * 注意： 回调在UI线程
     */
    void onErrorOnUiThread(DownloadError error);

    /**
     * 注意： 回调在子线程里面
     */
    void onErrorOnThread(DownloadError error);

}
