// Stand-in for the detection framework's card detection state (com.tencent.youtu.sdkkitframework), written from its
// callers in this repo. It recognises no card: it asks for one on entering and, after "auto_timeout_ms" of frames,
// turns the screen over to manual capture ("ocr_start_manual_mode"); it never holds a "best_frame".
package com.tencent.youtu.sdkkitframework.framework;

import java.util.HashMap;

public class OcrDetectState extends YtFSMBaseState {
    private long enteredAt;
    private boolean timedOut;

    @Override
    public void enter() {
        reset();
        HashMap<String, Object> event = new HashMap<>();
        event.put("ui_tips", "ocr_no_card");
        event.put("ui_action", "card_not_found");
        FrameStateManager.getInstance().sendStateEvent(event);
    }

    @Override
    public void update(byte[] data, int width, int height, int format) {
        long timeout = config == null ? 20000 : config.optLong("auto_timeout_ms", 20000);
        if (!timedOut && System.currentTimeMillis() - enteredAt >= timeout) {
            timedOut = true;
            HashMap<String, Object> event = new HashMap<>();
            event.put("ui_action", "ocr_start_manual_mode");
            FrameStateManager.getInstance().sendStateEvent(event);
        }
    }

    @Override
    public void reset() {
        super.reset();
        enteredAt = System.currentTimeMillis();
        timedOut = false;
    }
}
