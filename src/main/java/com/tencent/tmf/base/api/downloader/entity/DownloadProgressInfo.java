/*
 * Snapshot of a download's progress: an int progress value together with the file's total size in
 * bytes, held as a long so sizes beyond the int range fit.
 */
package com.tencent.tmf.base.api.downloader.entity;

/**
 * 下载进度信息
 */
public class DownloadProgressInfo {

    // 进度信息
    private int progress;
    // 文件总大小
    private long totalBytes;

    public DownloadProgressInfo(int progress, long totalBytes) {
        this.progress   = progress;
        this.totalBytes = totalBytes;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
