/*
 * Core of the statistics SDK: holds the active config and context in static fields and turns calls
 * from TMFStatService and LifecycleManager into tasks queued on EventManager. init must run first;
 * it creates a StatisticsBroadcaster and sets mainProcess only when the current process is the
 * configured main process. In that process, init registers a lifecycle listener that turns
 * session, page and foreground-time callbacks into queued events. In other processes, custom
 * events and custom user ids are forwarded through the broadcaster, while page tracking and the
 * runtime setters return early.
 */
package com.tencent.tmf.statistics.impl;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.api.TMFStatReportStrategy;
import com.tencent.tmf.statistics.impl.broadcast.StatisticsBroadcaster;
import com.tencent.tmf.statistics.impl.init.StatInitializer;
import com.tencent.tmf.statistics.impl.lifecycle.BaseLifecycleListener;
import com.tencent.tmf.statistics.impl.lifecycle.LifecycleManager;
import com.tencent.tmf.statistics.impl.send.EventManager;
import com.tencent.tmf.statistics.impl.send.IdentityManager;
import com.tencent.tmf.statistics.impl.storage.settings.SettingsStore;
import com.tencent.tmf.statistics.impl.task.AppDisplayTask;
import com.tencent.tmf.statistics.impl.task.CustomEventTask;
import com.tencent.tmf.statistics.impl.task.CustomUserIdTask;
import com.tencent.tmf.statistics.impl.task.ErrorTask;
import com.tencent.tmf.statistics.impl.task.PageViewTask;
import com.tencent.tmf.statistics.impl.task.SessionTask;
import com.tencent.tmf.statistics.impl.util.ProcessUtils2;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.HashMap;
import java.util.Map;

public class StatManager {

    public static TMFStatConfig config;
    public static Context context;
    /**
     * Set by trackBeginPage and read by trackEndPage; there is one shared value, so overlapping
     * begin/end pairs use the same start time.
     */
    private static long pageStartTime;
    /**
     * Created by init in every process; it is null before init, which the custom-event methods
     * check first.
     */
    public static StatisticsBroadcaster processManager;
    /**
     * Stays false until init confirms the main process, so page tracking and the setters do
     * nothing elsewhere.
     */
    private static boolean mainProcess;

    /**
     * 页面结束统计，与trackBeginPage配对使用
     *
     * @param pageName 页面名称
     */
    public static void trackEndPage(Context context, String pageName, HashMap<String, String> extList, int hybridH5) {
        if (TextUtils.isEmpty(pageName)) {
            TMFStatLog.printD("trackEndPage pageName isEmpty");
            return;
        }

        if (!mainProcess) {
            TMFStatLog.printD("trackEndPage is not mainProcess ");
            return;
        }

        if (StatManager.context == null || config == null) {
            TMFStatLog.printD("trackEndPage context or config is null");
            return;
        }

        // With automatic lifecycle statistics on, native page views are reported by the listener's
        // reportPage instead, so each page is counted through only one path.
        if (config.isAutoActivityLifecycleStat()) {
            return;
        }

        // Duration is measured from the last trackBeginPage; for example, a begin at 10000 ms and
        // an end at 13500 ms give 3500.
        long interval = System.currentTimeMillis() - pageStartTime;
        // The referrer is the page LifecycleManager recorded last; this page then becomes current,
        // so it serves as the referrer for the next page view.
        StatManager.enqueuePageView(pageName, LifecycleManager.getInstance().getCurrentPage(), interval, extList, hybridH5);
        LifecycleManager.getInstance().setCurrentPage(pageName);
    }

    /**
     * 触发session事件
     */
    public static void triggerSessionEvent() {
        enqueueSessionEvent();
    }

    /**
     * 拦截处理webView里面的url
     */
    public static boolean handleWebViewUrl(Context context, String url, String hybridH5) {
        return LifecycleManager.getInstance().handleWebViewUrl(context, url, hybridH5);
    }

    public static void init(final TMFStatConfig config) {
        StatManager.config = config;
        StatManager.context = TMFStatConfig.getContext();
        // Built before the main-process check, so non-main processes still have a broadcaster for
        // forwarding events.
        processManager = new StatisticsBroadcaster(context, config.getMainProcessName());

        // config and context are already assigned at this point even in non-main processes, so
        // trackError and the enqueue methods see them there too.
        if (!processManager.isMainProcess()) {
            TMFStatLog.printD("init, not MainProcess : " + config.getMainProcessName() + ", currentProcessName : " + ProcessUtils2.getCurrentProcessName(context));
            return;
        }
        mainProcess = true;

        TMFStatLog.printD("init, mainProcessName : " + config.getMainProcessName() + ", currentProcessName : " + ProcessUtils2.getCurrentProcessName(context));
        // The lifecycle hooks and the listener below are set up only in the main process.
        LifecycleManager.getInstance().init(context);
        LifecycleManager.getInstance().addListener(new BaseLifecycleListener() {

            @Override
            public void startNewSession() {
                TMFStatLog.printD("trigger session event, currentProcessName : " + ProcessUtils2.getCurrentProcessName(context));
                StatManager.triggerSessionEvent();
            }


            @Override
            public void reportPage(String pi, String rf, long du, int hybridH5) {
                TMFStatLog.printD("trigger pageview event pi = " + pi + ", rf = " + rf + ", hybridH5 = " + hybridH5 + ", currentProcessName : " + ProcessUtils2.getCurrentProcessName(context));
                // H5 pages are always reported; native pages are reported here only in automatic
                // mode, the counterpart of the early return in trackEndPage.
                if (hybridH5 == 1) {
                    // H5页面始终上报
                    enqueuePageView(pi, rf, du, null, hybridH5);
                } else {
                    if (StatManager.config.isAutoActivityLifecycleStat()) {
                        enqueuePageView(pi, rf, du, null, hybridH5);
                    }
                }
            }

            @Override
            public void reportForegroundTime(long appInForegroundTime) {
                TMFStatLog.printD("trigger appDispaly event du = " + appInForegroundTime + ", currentProcessName : " + ProcessUtils2.getCurrentProcessName(context));
                // trackAppDisplay drops negative durations before queueing.
                trackAppDisplay(appInForegroundTime);
            }
        });
        StatInitializer.start();
        TMFStatLog.printD("init finish");
    }

    /**
     * The lifecycle forwarders do no main-process or init check of their own here.
     */
    public static void onActivityPause(final String pageName) {
        LifecycleManager.getInstance().onActivityPause(pageName);
    }

    public static void onActivityResume(final String pageName) {
        LifecycleManager.getInstance().onActivityResume(pageName);
    }

    public static void onFragmentDestroy(final String pageName) {
        LifecycleManager.getInstance().onFragmentDestroy(pageName);
    }

    public static void onPageSelected(final String pageName, final String referrer) {
        LifecycleManager.getInstance().onPageSelected(pageName, referrer);
    }


    /**
     * Does nothing before init or outside the main process; it updates only the in-memory flag and
     * persists nothing, unlike the other setters.
     */
    public static void setErrorTrackEnable(boolean enable) {
        if (context == null || config == null) {
            return;
        }
        if (!mainProcess) {
            TMFStatLog.printD("setErrorTrackEnable is not mainProcess ");
            return;
        }
        config.setErrorTrackenable(enable);

    }

    public static void setSendStrategy(int sendStrategy, int sendStrategyValue) {
        if (context == null || config == null) {
            return;
        }
        if (!mainProcess) {
            TMFStatLog.printD("setSendStrategy is not mainProcess ");
            return;
        }
        TMFStatLog.printD("setSendStrategy = " + sendStrategy + ", " + sendStrategyValue);

        // The strategy is applied to the config and saved before the per-strategy handling, so it
        // sticks even when the accompanying value is rejected below.
        config.setSendStrategy(sendStrategy);
        SettingsStore.getInstance().saveSendStrategy(sendStrategy);
        if (sendStrategy == TMFStatReportStrategy.NOT_SEND) {
            EventManager.getInstance().stopPeriod();
        } else if (sendStrategy == TMFStatReportStrategy.PERIOD) {
            // Saved before the range check, so a stored value outside 1..10080 is what a later
            // TMFStatConfig build picks up for PERIOD.
            SettingsStore.getInstance().saveSendPeriodMinutes(sendStrategyValue);
            // -1 stops the timer, and 1..10080 updates it; for example, setSendStrategy(PERIOD,
            // 15) sets 15 minutes and reschedules. Other values such as 0 leave the live period
            // unchanged.
            if (sendStrategyValue == -1) {
                EventManager.getInstance().stopPeriod();
            } else if (sendStrategyValue > 0 && sendStrategyValue <= 60 * 24 * 7) {
                config.setSendPeriodMinutes(sendStrategyValue);
                EventManager.getInstance().updatePeriod();
            }
        } else if (sendStrategy == TMFStatReportStrategy.BATCH) {
            // For example, setSendStrategy(BATCH, 50) sets and saves a batch of 50, then asks
            // EventManager to try sending with the new size.
            config.setBatch(sendStrategyValue);
            SettingsStore.getInstance().saveBatch(sendStrategyValue);
            EventManager.getInstance().trySend();
        }
        // With smart reporting off, any strategy other than PERIOD also stops the periodic timer,
        // after the branch above has run.
        if (!config.isSmartReporting() && sendStrategy != TMFStatReportStrategy.PERIOD) {
            EventManager.getInstance().stopPeriod();
        }
    }

    public static void setSessionDuration(int sessionDuration) {
        if (context == null || config == null) {
            return;
        }

        if (!mainProcess) {
            TMFStatLog.printD("setSessionDuration is not mainProcess ");
            return;
        }

        // No range check: the value is applied and saved as given.
        config.setSessionDuration(sessionDuration);
        SettingsStore.getInstance().saveSessionDuration(sessionDuration);
    }

    public static void setSmartReporting(boolean smartReporting) {
        if (context == null || config == null) {
            return;
        }
        if (!mainProcess) {
            TMFStatLog.printD("setSmartReporting is not mainProcess ");
            return;
        }
        config.setSmartReporting(smartReporting);
        SettingsStore.getInstance().saveSmartReporting(smartReporting);
        // After the flag is applied and saved, EventManager is asked to try sending with the new
        // flag in place.
        EventManager.getInstance().trySend();
    }

    public static void setUserAgent(String userAgent) {
        IdentityManager.getInstance().setUserAgent(userAgent);
    }

    public static WebResourceResponse shouldInterceptRequest(Context context, String url) {
        return LifecycleManager.getInstance().shouldInterceptRequest(context, url);
    }

    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptX5Request(Context context, String url) {
        return LifecycleManager.getInstance().shouldInterceptX5Request(context, url);
    }

    public static void trackBeginPage(Context context, String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            TMFStatLog.printD("trackBeginPage pageName isEmpty");
            return;
        }

        if (!mainProcess) {
            TMFStatLog.printD("trackBeginPage is not mainProcess ");
            return;
        }

        if (StatManager.context == null || config == null) {
            TMFStatLog.printD("trackBeginPage context or config is null");
            return;
        }

        // Only records the start time; nothing is queued until trackEndPage.
        pageStartTime = System.currentTimeMillis();
    }

    public static void trackAppDisplay(long interval) {
        enqueueAppDisplay(interval);
    }


    public static void setCustomUserId(Context context, String customUserId, HashMap<String, String> actionE, int hybridH5) {
        if (TextUtils.isEmpty(customUserId)) {
            TMFStatLog.printD("customUserId isEmpty");
            return;
        }

        // processManager is null until init has run, so calls made before init are dropped.
        if (processManager == null) {
            TMFStatLog.printD("setCustomUserId multiProcess == null");
            return;
        }

        // A non-main process hands the id to the broadcaster and returns before the context and
        // config check, which only the main process needs.
        if (!processManager.isMainProcess()) {
            TMFStatLog.printD("child process invoke setCustomUserId, process : " + ProcessUtils2.getCurrentProcessName(context));
            processManager.sendCustomUserId(context, customUserId, actionE, hybridH5);
            return;
        }

        if (StatManager.context == null || StatManager.config == null) {
            TMFStatLog.printD("context or config is null");
            return;
        }

        // The task is added to EventManager rather than run here.
        CustomUserIdTask task = new CustomUserIdTask(customUserId, actionE, hybridH5);
        EventManager.getInstance().addEvent(task);
    }

    /**
     * 自定义事件上报，子进程中转发给主进程处理
     */
    public static void trackCustomKVEvent(Context context, String eventId, HashMap<String, String> actionE, HashMap<String, String> ext, int hybridH5) {
        if (TextUtils.isEmpty(eventId)) {
            TMFStatLog.printD("trackCustomKVEvent eventId isEmpty");
            return;
        }

        if (processManager == null) {
            TMFStatLog.printD("trackCustomKVEvent multiProcess == null");
            return;
        }

        // As in setCustomUserId, a non-main process forwards the event and skips the context and
        // config check.
        if (!processManager.isMainProcess()) {
            TMFStatLog.printD("child process invoke trackCustomKVEvent, process : " + ProcessUtils2.getCurrentProcessName(context));
            processManager.sendCustomKvEvent(context, eventId, actionE, ext, hybridH5);
            return;
        }

        if (StatManager.context == null || StatManager.config == null) {
            TMFStatLog.printD("context or config is null");
            return;
        }

        CustomEventTask task = new CustomEventTask(eventId, actionE, ext, hybridH5);
        EventManager.getInstance().addEvent(task);
    }

    /**
     * timeFlag 需不小于0
     */
    public static void trackCustomKVTimeIntervalEvent(Context context, String eventId, int timeFlag, HashMap<String, String> actionE, HashMap<String, String> ext, int hybridH5) {
        // A negative timeFlag is rejected along with an empty eventId.
        if (TextUtils.isEmpty(eventId) || timeFlag < 0) {
            TMFStatLog.printD("trackCustomKVTimeIntervalEvent eventId isEmpty");
            return;
        }

        if (processManager == null) {
            TMFStatLog.printD("trackCustomKVTimeIntervalEvent multiProcess == null");
            return;
        }

        if (!processManager.isMainProcess()) {
            TMFStatLog.printD("child process invoke trackCustomKVTimeIntervalEvent, process : " + ProcessUtils2.getCurrentProcessName(context));
            processManager.sendTimeIntervalEvent(context, eventId, timeFlag, actionE, ext, hybridH5);
            return;
        }

        if (StatManager.context == null || StatManager.config == null) {
            TMFStatLog.printD("context or config is null");
            return;
        }

        CustomEventTask task = new CustomEventTask(eventId, timeFlag, actionE, ext, hybridH5);
        EventManager.getInstance().addEvent(task);
    }

    /**
     * Does not check mainProcess, and calls the task's run directly instead of adding it to
     * EventManager.
     */
    public static void trackError(int exceptionTag, String exceptionName, int errorCode, long eventTime,
                                  String exceptionStack, int reason, String extra) {
        if (context == null || config == null) {
            TMFStatLog.printD("trackError context or config is null");
            return;
        }

        ErrorTask task = new ErrorTask(exceptionTag, exceptionName, errorCode, eventTime, exceptionStack, reason, extra);
        task.run();
    }


    /**
     * Checks only context, so it works whenever init has set one; the lifecycle listener's
     * startNewSession reaches it.
     */
    private static void enqueueSessionEvent() {
        if (context == null) {
            return;
        }

        SessionTask task = new SessionTask();
        EventManager.getInstance().addEvent(task);
    }


    /**
     * TrackEndPage通过该方法上报数据
     */
    @SuppressWarnings("WeakerAccess")
    public static void enqueuePageView(final String pi, final String rf, final long interval,
                                       Map<String, String> extList, int hybridH5) {
        // Drops negative durations; both trackEndPage and the lifecycle listener's reportPage
        // arrive here.
        if (context == null || interval < 0) {
            return;
        }

        PageViewTask task = new PageViewTask(pi, rf, interval, hybridH5, extList);
        EventManager.getInstance().addEvent(task);
    }

    /**
     * Applies the same negative-duration guard to the foreground time reported by the lifecycle
     * listener.
     */
    private static void enqueueAppDisplay(long interval) {
        if (context == null || interval < 0) {
            return;
        }

        AppDisplayTask task = new AppDisplayTask(interval);
        EventManager.getInstance().addEvent(task);
    }

}
