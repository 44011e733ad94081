package com.tencent.tmf.base.internal.download.task;

import com.tencent.tmf.base.core.download.model.DownloadInfo;
import com.tencent.tmf.base.core.download.task.TaskManager;
import com.tencent.tmf.base.internal.download.DownloadListener;
import com.tencent.tmf.base.internal.download.ProgressCallback;
import com.tencent.tmf.base.internal.download.StartListener;

/**
 * One download request; setting the download listener starts it.
 */
public class DownloadTask {

    private final DownloadInfo info;

    private DownloadTask(DownloadInfo info) {
        this.info = info;
    }

    public int getDownloadId() {
        return info.getId();
    }

    public DownloadTask setStartListener(StartListener listener) {
        info.setStartListener(listener);
        return this;
    }

    public DownloadTask setProgressCallback(ProgressCallback callback) {
        info.setCallback(callback);
        return this;
    }

    /**
     * This submits the task at once, so call it last. A start listener or progress callback set
     * afterwards can be missed, and calling this twice submits twice.
     */
    public DownloadTask setDownloadListener(DownloadListener listener) {
        info.setDownloadListener(listener);
        TaskManager.getInstance().submit(info);
        return this;
    }

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * Each build makes a new DownloadInfo, but the same url, directory and name always give
         * the same id.
         */
        public DownloadTask build() {
            return new DownloadTask(new DownloadInfo(url, dirPath, fileName));
        }
    }
}
