// Stand-in for the detection framework's screen geometry and work modes (com.tencent.youtu.sdkkitframework), written
// from its callers in this repo.
package com.tencent.youtu.sdkkitframework.framework;

import android.content.Context;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public class DisplayRectManager {
    private static final DisplayRectManager INSTANCE = new DisplayRectManager();

    /** The cropped frame's area and the card frame on screen. */
    public Rect displayRect;
    public Rect detectRect;

    public static DisplayRectManager getInstance() {
        return INSTANCE;
    }

    public enum WorkMode {
        YT_FW_UNKNOWN(-1),
        YT_FW_OCR_TYPE(1);

        public static final Map<Integer, WorkMode> modeMap = new HashMap<>();

        static {
            for (WorkMode mode : values()) {
                modeMap.put(mode.code, mode);
            }
        }

        public final int code;

        WorkMode(int code) {
            this.code = code;
        }
    }

    /** What the states may read of the platform. */
    public static class PlatformContext {
        public Context context;
    }

    /** Told of the framework's results; no callbacks are made. */
    public interface Listener {
    }
}
