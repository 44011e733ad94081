/*
 * Records how a download task ended as success, paused and cancelled flags plus an error, each set
 * on its own. Nothing keeps the flags exclusive, so more than one can be true. All flags start
 * false and the error starts null.
 */
package com.tencent.tmf.base.core.download;

public class TaskResult {

    private boolean success;
    private boolean paused;
    private boolean cancelled;
    private DownloadErrorInfo error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public DownloadErrorInfo getError() {
        return error;
    }

    public void setError(DownloadErrorInfo error) {
        this.error = error;
    }
}
