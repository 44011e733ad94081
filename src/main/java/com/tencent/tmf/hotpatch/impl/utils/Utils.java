package com.tencent.tmf.hotpatch.impl.utils;

import android.app.ActivityManager;

public class Utils {
    /**
     * True when no activity of this process is in the foreground.
     */
    public static boolean isBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
