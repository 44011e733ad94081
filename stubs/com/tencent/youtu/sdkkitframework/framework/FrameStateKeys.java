// Stand-in for the detection framework's state names (com.tencent.youtu.sdkkitframework), written from its callers
// in this repo.
package com.tencent.youtu.sdkkitframework.framework;

public class FrameStateKeys {

    public enum StateType {
        OCR_AUTO_DETECT_STATE,
        OCR_MANUAL_DETECT_STATE
    }

    /** A state's name, which is also the class the pipeline builds it from; both kinds are the one stand-in state. */
    public static String toKey(StateType type) {
        return OcrDetectState.class.getName();
    }
}
