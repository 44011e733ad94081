/*
 * Fed an application's activity callbacks, it folds every start and stop into one app-wide
 * foreground flag that callers read through isForeground.
 */
package com.tencent.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.core.manager.AppForegroundManager;

/**
 * Counts started activities: the app is in the foreground while one is started, and
 * AppForegroundManager hears each change.
 */
public class AppLifeCycle implements Application.ActivityLifecycleCallbacks {

    private int startedCount;

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 notifies: when A opens B, B starts before A stops, so the
        // count goes 1, 2, 1 and no background event fires in between.
        if (++startedCount == 1) {
            AppForegroundManager.getInstance().notifyForegroundStateChanged(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            AppForegroundManager.getInstance().notifyForegroundStateChanged(false);
        }
    }

    /**
     * Resume and pause are ignored, so a paused but still started activity keeps the app in the
     * foreground.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
