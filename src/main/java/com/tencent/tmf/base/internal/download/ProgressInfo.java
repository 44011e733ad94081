package com.tencent.tmf.base.internal.download;

public class ProgressInfo {

    /**
     * Plain public fields: the constructor sets them, but anyone can write them.
     */
    public int downloadId;
    public long downloadedBytes;
    public long totalBytes;

    public ProgressInfo(int downloadId, long downloadedBytes, long totalBytes) {
        this.downloadId = downloadId;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }
}
