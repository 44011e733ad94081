// Stand-in for the detection framework's state machine (com.tencent.youtu.sdkkitframework), written from its callers
// in this repo. The callers load the states, start and stop it under lock; this holds them and passes events on.
package com.tencent.youtu.sdkkitframework.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FrameStateManager {
    public static FrameStateManager instance;

    public final ReentrantLock lock = new ReentrantLock();
    public boolean started;
    public final HashMap<String, YtFSMBaseState> stateMap = new HashMap<>();
    public String currentStateName;
    public YtFSMBaseState currentState;
    public final FrameData frameData = new FrameData();
    public EventCallback eventCallback;
    public DisplayRectManager.PlatformContext platformContext;
    public final List<DisplayRectManager.Listener> listeners = new ArrayList<>();

    /** Receives the states' UI events (keys ui_tips, ui_action, process_action ...). */
    public interface EventCallback {
        void onStateEvent(HashMap<String, Object> event);
    }

    /** The frame handed to the current state last. */
    public static class FrameData {
        public byte[] data;
        public int width;
        public int height;
        public int format;
    }

    public static synchronized FrameStateManager getInstance() {
        if (instance == null) {
            instance = new FrameStateManager();
        }
        return instance;
    }

    public void sendStateEvent(HashMap<String, Object> event) {
        EventCallback callback = eventCallback;
        if (callback != null) {
            callback.onStateEvent(event);
        }
    }

    public YtFSMBaseState getState(String name) {
        return stateMap.get(name);
    }

    public void registerListener(DisplayRectManager.Listener listener) {
        listeners.add(listener);
    }
}
