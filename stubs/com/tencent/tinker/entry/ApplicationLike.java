// Stand-in for the hot-patch library's application delegate, written from its callers (hotpatch): it holds the
// application and the start intent and has no patch loader behind it.
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public abstract class ApplicationLike {
    private final Application application;
    private final Intent tinkerResultIntent;

    /**
     * The flags and start times are dropped here; Tinker keeps them.
     */
    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        this.application = application;
        this.tinkerResultIntent = tinkerResultIntent;
    }

    public Application getApplication() {
        return application;
    }

    public Intent getTinkerResultIntent() {
        return tinkerResultIntent;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }
}
