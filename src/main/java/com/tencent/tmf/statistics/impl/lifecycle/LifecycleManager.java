/*
 * Singleton that registers one set of Activity lifecycle callbacks and fans them out to registered
 * Listeners and to a PushGlobals tracker. Started activities are counted to detect when the app
 * enters the foreground (the count reaches one) and the background (the count reaches zero), and
 * created minus destroyed activities signal idle. The current page name is shared with the tracker
 * through a Callback. Page-end events coming back from the tracker are forwarded as reportPage
 * calls with isEnd set to 1. init must run before addListener, because the listener list is
 * created there.
 */
package com.tencent.tmf.statistics.impl.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.statistics.impl.tracker.PushGlobals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment/Activity的生命周期管理、页面埋点管理，以及页面结束打点
 */
public class LifecycleManager {
    /**
     * Counts activities between onStart and onStop; the 0→1 and 1→0 transitions drive the
     * foreground and background notifications.
     */
    private int startedCount = 0;
    /**
     * Created minus destroyed activities; reaching zero triggers onIdle.
     */
    private int aliveCount = 0;
    /**
     * Created in init, so addListener requires init to have run first.
     */
    private List<Listener> listeners;
    private boolean initialized;

    /**
     * Lazy holder idiom: the JVM creates the instance when Holder is first initialized, which
     * makes creation thread-safe without locking.
     */
    private static final class Holder {
        private static final LifecycleManager instance = new LifecycleManager();

        static LifecycleManager getInstance() {
            return instance;
        }
    }

    public static LifecycleManager getInstance() {
        return Holder.getInstance();
    }

    private LifecycleManager() {
    }

    /**
     * Bridges the tracker to this manager: page reads and writes go to currentPage, and page-end
     * reports are relayed to the listeners.
     */
    private PushGlobals.Callback callback = new PushGlobals.Callback() {

        @Override
        public void setCurrentPage(String page) {
            currentPage = page;
        }

        @Override
        public String getCurrentPage() {
            return currentPage;
        }

        @Override
        public void notifyPageEnd(String page, String referrer, long duration) {
            LifecycleManager.this.notifyPageEnd(page, referrer, duration);
        }
    };

    /**
     * Field initializers run in textual order, so callback is already set when the tracker is
     * constructed.
     */
    private PushGlobals statTracker = new PushGlobals(callback);

    private String currentPage;

    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * Later calls return early, so the callbacks are registered once and the listener list is not
     * reset.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        listeners = new ArrayList<Listener>();
        registerLifecycleCallbacks(context);
    }

    public void setCurrentPage(String page) {
        this.currentPage = page;
    }

    // -------------------------------活动生命周期管理，Foreground/Background
    private void notifyForeground() {
        // Only the 0→1 transition fires, so moving between activities raises no extra foreground
        // event, because the next activity starts before the previous one stops and the count
        // stays above zero.
        if (startedCount == 1) {
            Listener listener;
            for (Iterator<Listener> li = listeners.iterator(); li.hasNext(); ) {
                if ((listener = li.next()) != null) {
                    listener.onAppForeground();
                }
            }
        }
    }

    private void notifyBackground() {
        if (startedCount == 0) {
            Listener listener;
            for (Iterator<Listener> li = listeners.iterator(); li.hasNext(); ) {
                if ((listener = li.next()) != null) {
                    listener.onAppBackground();
                }
            }
        }
    }

    private void notifyAllStopped() {
        if (aliveCount == 0) {
            Listener listener;
            for (Iterator<Listener> li = listeners.iterator(); li.hasNext(); ) {
                if ((listener = li.next()) != null) {
                    listener.onIdle();
                }
            }
        }
    }

    private void notifyResumed(Activity activity) {
        Listener listener;
        for (Iterator<Listener> li = listeners.iterator(); li.hasNext(); ) {
            if ((listener = li.next()) != null) {
                listener.onActivityResumed(activity);
            }
        }
    }

    private void notifyPaused(Activity activity, String page) {
        Listener listener;
        for (Iterator<Listener> li = listeners.iterator(); li.hasNext(); ) {
            if ((listener = li.next()) != null) {
                listener.onPageExit(activity, page);
            }
        }
    }

    /**
     * Only BaseLifecycleListener instances get page-end reports; the page and referrer are passed
     * in the activityClassName and page slots, with isEnd set to 1.
     */
    private void notifyPageEnd(String page, String referrer, long duration) {
        Listener listener;
        for (Iterator<Listener> li = listeners.iterator(); li.hasNext(); ) {
            if ((listener = li.next()) != null) {
                if (listener instanceof BaseLifecycleListener) {
                    ((BaseLifecycleListener) listener).reportPage(page, referrer, duration, 1);
                }
            }
        }
    }

    /**
     * 注册Activity的生命周期处理器
     */
    private void registerLifecycleCallbacks(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                aliveCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count is incremented before notifying, so the first start sees a count of
                // one.
                startedCount++;
                notifyForeground();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                notifyBackground();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                aliveCount--;
                notifyAllStopped();
                statTracker.onActivityDestroyed(activity);
            }


            @Override
            public void onActivityPaused(Activity activity) {
                // Listeners are notified first, and a BaseLifecycleListener may set currentPage to
                // the activity class name; the tracker call re-reads the field, so the tracker
                // sees that updated value.
                notifyPaused(activity, currentPage);
                statTracker.onActivityPaused(activity, currentPage);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                notifyResumed(activity);
                statTracker.onActivityResumed(activity);
            }
        });
    }

    /**
     * Null listeners and duplicates (compared by equals) are ignored, so each listener is notified
     * once per event.
     */
    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public interface Listener {
        void onAppForeground();

        void onAppBackground();

        void onIdle();

        void onActivityResumed(Activity activity);

        void onPageExit(Activity activity, String page);
    }

    /**
     * These web and page hooks delegate straight to the tracker.
     */
    public boolean handleWebViewUrl(Context context, String url, String host) {
        return statTracker.handleWebViewUrl(context, url, host);
    }

    public WebResourceResponse shouldInterceptRequest(Context context, String url) {
        return statTracker.shouldInterceptRequest(context, url);
    }

    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptX5Request(Context context, String url) {
        return statTracker.shouldInterceptX5Request(context, url);
    }

    public void onFragmentDestroy(String className) {
        statTracker.onFragmentDestroy(className);
    }

    public void onPageSelected(String clz, String name) {
        statTracker.onPageSelected(clz, name);
    }

    public void onActivityPause(String clz) {
        statTracker.onActivityPause(clz);
    }

    public void onActivityResume(String clz) {
        statTracker.onActivityResume(clz);
    }
}
