/*
 * Lists the four states a download task can be in.
 */
package com.tencent.tmf.base.core.download;

public enum TaskState {
    QUEUED, RUNNING, PAUSED, CANCELLED
}
