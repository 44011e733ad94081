// Stand-in for the detection framework's reset (com.tencent.youtu.sdkkitframework), written from its callers in this
// repo.
package com.tencent.youtu.sdkkitframework.framework;

/** Starts the running state machine's current state over. */
public class FrameworkResetTask implements Runnable {
    public final DisplayRectManager framework;

    public FrameworkResetTask(DisplayRectManager framework) {
        this.framework = framework;
    }

    @Override
    public void run() {
        FrameStateManager manager = FrameStateManager.getInstance();
        manager.lock.lock();
        try {
            if (manager.started && manager.currentState != null) {
                manager.currentState.enter();
            }
        } finally {
            manager.lock.unlock();
        }
    }
}
