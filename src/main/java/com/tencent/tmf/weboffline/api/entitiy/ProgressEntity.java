/*
 * Progress of one package download: its bid, a progress value and the total size, all public and
 * mutable.
 */
package com.tencent.tmf.weboffline.api.entitiy;

public class ProgressEntity {
    public String bid;
    public int progress;
    public long totalSize;

    public ProgressEntity(String bid, int progress, long totalSize) {
        this.bid = bid;
        this.progress = progress;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "ProgressEntity{bid='" + bid + "', progress=" + progress + ", totalSize=" + totalSize + "}";
    }
}
