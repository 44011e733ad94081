/*
 * Exposes the internal progress record publicly; each record carries a download id, the bytes
 * received so far and the total.
 */
package com.tencent.tmf.base.core.download;

public class ProgressInfo extends com.tencent.tmf.base.internal.download.ProgressInfo {

    public ProgressInfo(int downloadId, long downloadedBytes, long totalBytes) {
        super(downloadId, downloadedBytes, totalBytes);
    }
}
