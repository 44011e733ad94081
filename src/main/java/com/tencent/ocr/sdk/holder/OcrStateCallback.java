package com.tencent.ocr.sdk.holder;

import android.os.Handler;
import android.os.Looper;

import com.tencent.youtu.sdkkitframework.framework.FrameStateManager;

import java.util.HashMap;

/**
 * Takes the detection states' UI events and applies each on the main thread as a UiActionTask.
 */
public class OcrStateCallback implements FrameStateManager.EventCallback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ListenerHolder holder;

    public OcrStateCallback(ListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStateEvent(HashMap<String, Object> event) {
        // Events may come from a worker thread; posting keeps view changes on the main thread, in
        // arrival order.
        mainHandler.post(new UiActionTask(holder, event));
    }
}
