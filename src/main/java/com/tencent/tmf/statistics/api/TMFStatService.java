/*
 * Public entry point of the statistics SDK: every method forwards to StatManager except
 * clearSendStrategy, which goes straight to SettingsStore. init must run first; until then
 * getConfig returns null and most forwarded calls return without recording anything. Page,
 * lifecycle and WebView calls reach LifecycleManager through StatManager. Custom events and user
 * ids become tasks queued in the main process, or are forwarded there from other processes.
 */
package com.tencent.tmf.statistics.api;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.storage.settings.SettingsStore;

import java.util.HashMap;

public class TMFStatService {

    /**
     * 需要尽早在Application的onCreate()方法里调用初始化方法{@code init()}
     *
     * @param config 统计SDK的配置项，自定义配置项使用{@link TMFStatConfig} -> {@code TMFStatConfig.Builder()}
     */
    public static void init(TMFStatConfig config) {
        StatManager.init(config);
    }

    /**
     * @return 上报的配置项
     */
    public static TMFStatConfig getConfig() {
        // Returns the object passed to init, so changes made through the setters below show up
        // here.
        return StatManager.config;
    }

    /**
     * 调用页面统计接口trackBeginPage之后需要调用该方法，pageName需要和trackBeginPage中传入的pageName相同
     *
     * @param pageName 页面名称
     */
    public static void trackEndPage(Context context, String pageName, HashMap<String, String> params) {
        // Passes 0 as the hybrid-H5 flag, so the page is reported as a native one; the call does
        // nothing while automatic lifecycle reporting is on.
        StatManager.trackEndPage(context, pageName, params, 0);
    }

    /**
     * 设置UserAgent
     *
     * @param userAgent UserAgent
     */
    public static void setUserAgent(String userAgent) {
        StatManager.setUserAgent(userAgent);
    }

    /**
     * 清除自定义的上报策略
     */
    public static void clearSendStrategy() {
        // Clears only the stored strategy; the running config keeps its current strategy, and the
        // store is read again only when the next TMFStatConfig is built.
        SettingsStore.getInstance().clearSendStrategy();
    }

    /**
     * 设置数据上传策略，可选策略参见{@link TMFStatReportStrategy}
     *
     * @param strategy   上传策略
     * @param sendPeriod {@link TMFStatReportStrategy}{@code == PERIOD 时，间隔多少分钟上传一次数据}<br/>
     *                   {@link TMFStatReportStrategy}{@code == BATCH 时，积累多少条数据时上传一次数据}
     */
    public static void setSendStrategy(int strategy, int sendPeriod) {
        // For PERIOD, sendPeriod is saved even outside 1..10080, but only values in 1..10080
        // change the live period, and -1 stops the periodic timer. For BATCH it is used without a
        // range check, and for other strategies it is ignored.
        StatManager.setSendStrategy(strategy, sendPeriod);
    }

    /**
     * 设置session间隔时长，单位分钟，默认为1分钟，若应用进入后台{@code sessionDuration}分钟后没有返回应用，则下次产生事件时会生成会话级事件
     *
     * @param sessionDuration session间隔时长
     */
    public static void setSessionDuration(int sessionDuration) {
        // Unlike Builder.setSessionDuration, this path does not reject zero or negative values.
        StatManager.setSessionDuration(sessionDuration);
    }

    /**
     * 设置是否开启自动监听ErrorLog
     */
    public static void setErrorTrackEnable(boolean errorTrackEnable) {
        StatManager.setErrorTrackEnable(errorTrackEnable);
    }

    /**
     * 设置是否开启智能上报
     */
    public static void setSmartReporting(boolean smartReporting) {
        StatManager.setSmartReporting(smartReporting);
    }

    /**
     * APP在后台的时候会触发事件需要调用该方法
     */
    public static void onActivityPause(final String pageName) {
        StatManager.onActivityPause(pageName);
    }

    /**
     * APP从后台返回会激活事件需要调用该方法
     */
    public static void onActivityResume(final String pageName) {
        StatManager.onActivityResume(pageName);
    }

    /**
     * 销毁页面时，需要调用该方法
     */
    public static void onFragmentDestroy(final String pageName) {
        StatManager.onFragmentDestroy(pageName);
    }

    /**
     * 当从一个Fragment切换到另一个Fragment时需要调用该方法
     *
     * @param pageName 当前Fragment的名字
     * @param referrer 从某个Fragment跳转过来需要从上个Fragment传过来该值
     */
    public static void onPageSelected(final String pageName, final String referrer) {
        StatManager.onPageSelected(pageName, referrer);
    }

    /**
     * 获取是否为webviewUrl, 有的话进行上报
     */
    public static boolean handleWebViewUrl(Context context, String url, String urlOpt) {
        return StatManager.handleWebViewUrl(context, url, urlOpt);
    }

    /**
     * 获取是否为webviewUrl, 有的话进行上报
     */
    public static WebResourceResponse shouldInterceptRequest(Context context, String url) {
        return StatManager.shouldInterceptRequest(context, url);
    }

    /**
     * 获取是否为webviewUrl, 有的话进行上报
     */
    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptX5Request(Context context, String url) {
        return StatManager.shouldInterceptX5Request(context, url);
    }

    /**
     * 进入页面
     *
     * @param pageName 当前页面名称
     */
    public static void trackBeginPage(Context context, final String pageName) {
        StatManager.trackBeginPage(context, pageName);
    }

    /**
     * 设置自定义用户id
     *
     * @param customUserId 自定义id
     * @param extra        扩展字段，可选
     */
    public static void setCustomUserId(Context context, final String customUserId, HashMap<String, String> extra) {
        // Passes 0 as the hybrid-H5 flag; an empty customUserId is dropped.
        StatManager.setCustomUserId(context, customUserId, extra, 0);
    }

    /**
     * 自定义事件上报
     */
    public static void trackCustomKVEvent(Context context, String eventId, HashMap<String, String> action, HashMap<String, String> ext) {
        StatManager.trackCustomKVEvent(context, eventId, action, ext, 0);
    }

    /**
     * 自定义时间间隔事件上报
     * eventId                     事件ID
     * action                      具体上报的内容
     * ext                         扩展字段
     * timeFlag                   时间间隔标识, 不小于0
     */
    public static void trackCustomKVTimeIntervalEvent(Context context, String eventId, int timeFlag, HashMap<String, String> action, HashMap<String, String> ext) {
        // A negative timeFlag or an empty eventId drops the event without raising an error.
        StatManager.trackCustomKVTimeIntervalEvent(context, eventId, timeFlag, action, ext, 0);
    }
}
