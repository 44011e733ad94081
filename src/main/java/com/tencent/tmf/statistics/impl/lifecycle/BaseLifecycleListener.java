/*
 * Turns the foreground, background and pause callbacks from LifecycleManager into session,
 * foreground-time and page reports, and leaves the reporting itself to subclasses through three
 * abstract methods. The foreground and background timestamps bound each foreground span. The
 * resume time is static, so it is shared by all instances, and it measures how long each page was
 * visible before exit.
 */
package com.tencent.tmf.statistics.impl.lifecycle;

import android.app.Activity;

import com.tencent.tmf.statistics.impl.StatManager;

public abstract class BaseLifecycleListener implements LifecycleManager.Listener {
    private long lastStartTime = 0;
    private long lastStopTime = 0;
    private static long lastResumeTime;

    @Override
    public void onActivityResumed(Activity activity) {
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onIdle() {
        // no-op
    }

    @Override
    public void onAppForeground() {
        lastStartTime = System.currentTimeMillis();
        // A new session starts on the first foreground, or when the gap since the last background
        // exceeds getSessionDuration() minutes; for example, 30 gives 30 * 60 * 1000 = 1,800,000
        // ms.
        if (lastStopTime == 0L || lastStartTime - lastStopTime > StatManager.config.getSessionDuration() * 60 * 1000) {
            startNewSession();
        }
    }

    @Override
    public void onPageExit(Activity activity, String page) {
        long duration = System.currentTimeMillis() - lastResumeTime;
        String activityName;
        reportPage(activityName = activity.getClass().getName(), page, duration, 0);
        if (StatManager.config.isAutoActivityLifecycleStat()) {
            LifecycleManager.getInstance().setCurrentPage(activityName);
        }
    }

    @Override
    public void onAppBackground() {
        lastStopTime = System.currentTimeMillis();
        reportForegroundTime(System.currentTimeMillis() - lastStartTime);
    }

    public abstract void startNewSession();
    public abstract void reportForegroundTime(long durationMillis);
    public abstract void reportPage(String activityClassName, String page, long duration, int isEnd);
}
