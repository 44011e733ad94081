// Stand-in for the detection framework's logger (com.tencent.youtu.sdkkitframework), written from its callers in this repo.
package com.tencent.youtu.sdkkitframework.common;

import android.util.Log;

public class YtLogger {

    public static void log(String tag, String msg) {
        Log.d("YtLogger-" + tag, msg);
    }
}
