/*
 * Receives memory-pressure notices: a trim level through sonTrimMemory, and a plain low-memory
 * signal.
 */
package com.tencent.base.listener;

public interface ApponLowMemoryListener {
    void sonTrimMemory(int level);

    void onLowMemory();
}
