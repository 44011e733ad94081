// Stand-in for OkGo (com.lzy.okgo), written from its callers in this repo; built on OkHttp.
package com.lzy.okgo.model;

/** Bytes done of an upload or download; totalSize is -1 when unknown. */
public class Progress {
    public float fraction;
    public long currentSize;
    public long totalSize;
    private long lastReport;

    public Progress(long totalSize) {
        this.totalSize = totalSize;
    }

    /** Adds bytes done; true when it is time to report (at most every 300 ms, and at the end). */
    public boolean add(long bytes) {
        currentSize += bytes;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
        long now = System.currentTimeMillis();
        if (now - lastReport < 300 && currentSize != totalSize) {
            return false;
        }
        lastReport = now;
        return true;
    }

    /** The progress as it is now, for a callback that runs later. */
    public Progress copy() {
        Progress now = new Progress(totalSize);
        now.currentSize = currentSize;
        now.fraction = fraction;
        return now;
    }
}
