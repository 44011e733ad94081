package com.tencent.tmf.base.internal.download;

import android.content.Context;

import com.tencent.tmf.base.core.download.task.TaskManager;
import com.tencent.tmf.base.internal.download.task.DownloadTask;

/**
 * Entry of the downloader: tasks are built here and run by {@link TaskManager}.
 */
public final class DownloadManager {

    /**
     * Default settings, with resume on, until init passes others.
     */
    private static DownloadSettings sSettings = new DownloadSettings.Builder().build();

    private DownloadManager() {
    }

    /**
     * A null settings keeps the current ones. context is unused here.
     */
    public static void init(Context context, DownloadSettings settings) {
        if (settings != null) {
            sSettings = settings;
        }
    }

    public static DownloadSettings getSettings() {
        return sSettings;
    }

    public static DownloadTask.Builder createTask(String url, String dirPath, String fileName) {
        return new DownloadTask.Builder(url, dirPath, fileName);
    }

    /**
     * Only marks a known task cancelled; unknown ids are ignored.
     */
    public static void cancel(int downloadId) {
        TaskManager.getInstance().cancel(downloadId);
    }
}
