package com.tencent.tmf.shark.api;

/**
 * Handle of a sent request: its send state (1 while written, 2 after) and whether it was
 * cancelled.
 */
public class SharkHandler {
    /**
     * These fields are volatile, so a value written on one thread is seen by others without a
     * lock.
     */
    private volatile int state;
    private volatile boolean cancel;

    /**
     * This only marks the handle; nothing in this class stops the request.
     */
    public void cancel() {
        cancel = true;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setState(int state) {
        this.state = state;
    }
}
