package com.tencent.tmf.profile.cache;

import android.content.Context;

/**
 * The application context of the profile module, set by ProfileManager.init.
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
