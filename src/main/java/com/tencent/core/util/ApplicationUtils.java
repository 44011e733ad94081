package com.tencent.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.core.weda.WeDa;

/**
 * App-wide values kept by WeDa; valid after WeDa.init.
 */
public class ApplicationUtils {

    /**
     * Created at class load and bound to the main looper, whatever thread loads it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return WeDa.getInstance().getApplicationContext();
    }

    /**
     * A Handler on the main Looper.
     */
    public static Handler getMainHander() {
        return MAIN_HANDLER;
    }

    public static boolean isAppForeground() {
        return WeDa.getInstance().isAppForeground();
    }

    public static String getChannel() {
        return WeDa.getInstance().getSetting().getChannel();
    }

    /**
     * The authority of the app's FileProvider.
     */
    public static String getAuthority() {
        return getContext().getPackageName() + ".fileProvider";
    }
}
