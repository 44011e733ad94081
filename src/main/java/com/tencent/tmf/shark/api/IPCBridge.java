package com.tencent.tmf.shark.api;

import android.os.Bundle;

/**
 * Carries SharkProcessProxy's calls to the sending process and its callbacks back.
 */
public interface IPCBridge {
    /**
     * Each end must read the Bundle keys the other end writes.
     */
    void ipcCall(Bundle data);

    void ipcCallback(Bundle data);
}
