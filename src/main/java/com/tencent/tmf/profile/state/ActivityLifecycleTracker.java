/*
 * Uses activity lifecycle callbacks only to register the shared NetworkStateReceiver for
 * connectivity broadcasts, once per tracker, when the first activity is created; every other
 * callback does nothing. The receiver goes on the application context from AppContext, so its
 * registration is tied to the process, not to that activity.
 */
package com.tencent.tmf.profile.state;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.tencent.tmf.profile.cache.AppContext;

/**
 * Registers the connectivity receiver with the first activity, so that uploads restart when the network comes back.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Set before registering, so later onActivityCreated calls skip the registration; the platform
     * delivers lifecycle callbacks on the main thread.
     */
    private boolean receiverRegistered;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!receiverRegistered) {
            receiverRegistered = true;
            AppContext.getContext().registerReceiver(NetworkStateReceiver.getInstance(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
