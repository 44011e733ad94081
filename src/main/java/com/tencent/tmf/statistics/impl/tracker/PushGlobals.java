package com.tencent.tmf.statistics.impl.tracker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.statistics.impl.StatManager;
import com.tencent.tmf.statistics.impl.event2.CustomKvEvent;
import com.tencent.tmf.statistics.impl.event2.CustomUser;
import com.tencent.tmf.statistics.impl.event2.PageEvent;
import com.tencent.tmf.statistics.impl.event2.TimedKvEvent;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;
import com.tencent.tmf.statistics.impl.xlog.util.json.JsonCodec;

import java.io.ByteArrayInputStream;

/**
 * Tracks the page inside an activity (a fragment or an H5 page) and the H5 stat calls.
 * <p>
 * A page runs from its start (onPageSelected, onActivityResume, H5 trackBeginPage) to its end
 * (the next page, onFragmentDestroy, onActivityPause, H5 trackEndPage, its activity pausing) and
 * is then reported through the callback.
 * <p>
 * H5 calls are urls {@code <scheme>://<host>/<method>?data=<json>}; host is the one the caller
 * names, or {@link #DEFAULT_HOST}. Methods: trackBeginPage, trackEndPage ({@link PageEvent}),
 * trackCustomKVEvent ({@link CustomKvEvent}), trackCustomKVTimeIntervalEvent
 * ({@link TimedKvEvent}), setCustomUserId ({@link CustomUser}).
 */
public class PushGlobals {

    public static final String DEFAULT_HOST = "tmfstat";

    public interface Callback {
        void setCurrentPage(String page);

        String getCurrentPage();

        void notifyPageEnd(String page, String referrer, long duration);
    }

    private final Callback callback;
    /**
     * page is null while no page runs; these three fields change only in the synchronized begin
     * and end methods.
     */
    private String page;
    private String referrer;
    private long startTime;

    public PushGlobals(Callback callback) {
        this.callback = callback;
    }

    private synchronized void beginPage(String page, String referrer, long time) {
        // The running page is ended at the new page's start time, so page durations never overlap.
        endPage(null, time);
        this.page = page;
        this.referrer = referrer;
        this.startTime = time;
    }

    /**
     * Ends the running page (only if it is {@code expected}, when that is given).
     */
    private synchronized void endPage(String expected, long time) {
        // There is nothing to end when no page runs. When a name is given, an end call for another
        // page is ignored.
        if (page == null || (expected != null && !expected.equals(page))) {
            return;
        }
        // Duration in milliseconds; e.g. a start at 1000 and an end at 4500 give 3500.
        callback.notifyPageEnd(page, referrer, time - startTime);
        // The ended page becomes the current page, which is the referrer of the next page begun by
        // onActivityResume or trackBeginPage.
        callback.setCurrentPage(page);
        page = null;
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity, String currentPage) {
        // Ends whatever page is running, whatever its name.
        endPage(null, System.currentTimeMillis());
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onPageSelected(String pageName, String referrer) {
        beginPage(pageName, referrer, System.currentTimeMillis());
    }

    public void onFragmentDestroy(String pageName) {
        // Ends pageName only when it is the running page.
        endPage(pageName, System.currentTimeMillis());
    }

    public void onActivityPause(String pageName) {
        endPage(pageName, System.currentTimeMillis());
    }

    public void onActivityResume(String pageName) {
        // The referrer is the last page that ended.
        beginPage(pageName, callback.getCurrentPage(), System.currentTimeMillis());
    }

    public boolean handleWebViewUrl(Context context, String url, String host) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // The host is compared ignoring case; an empty host means DEFAULT_HOST.
        if (!(TextUtils.isEmpty(host) ? DEFAULT_HOST : host).equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        String method = uri.getLastPathSegment();
        String data = uri.getQueryParameter("data");
        TMFStatLog.printD("h5 stat " + method + ": " + data);
        try {
            if ("trackBeginPage".equals(method) || "trackEndPage".equals(method)) {
                PageEvent event = JsonCodec.fromJson(data, PageEvent.class);
                // A ts of 0 or less in the JSON means the current time.
                long time = event.ts > 0 ? event.ts : System.currentTimeMillis();
                if ("trackBeginPage".equals(method)) {
                    beginPage(event.pageName, callback.getCurrentPage(), time);
                } else {
                    endPage(event.pageName, time);
                }
            } else if ("trackCustomKVEvent".equals(method)) {
                CustomKvEvent event = JsonCodec.fromJson(data, CustomKvEvent.class);
                // The last argument, 1, is the hybridH5 value used for every H5 call.
                StatManager.trackCustomKVEvent(context, event.eventId, event.properties, event.labels, 1);
            } else if ("trackCustomKVTimeIntervalEvent".equals(method)) {
                TimedKvEvent event = JsonCodec.fromJson(data, TimedKvEvent.class);
                StatManager.trackCustomKVTimeIntervalEvent(context, event.eventId, event.duration, event.properties, event.labels, 1);
            } else if ("setCustomUserId".equals(method)) {
                CustomUser user = JsonCodec.fromJson(data, CustomUser.class);
                StatManager.setCustomUserId(context, user.userId, user.labels, 1);
            } else {
                // An unknown method on a matching host is not handled, so this returns false.
                return false;
            }
        } catch (Exception e) {
            // A malformed payload is logged and still counts as handled (true).
            TMFStatLog.printE("h5 stat " + method + " fail: " + e);
        }
        return true;
    }

    /**
     * A stat call requested as a resource is handled and answered with an empty body; other
     * requests go on (null).
     */
    public WebResourceResponse shouldInterceptRequest(Context context, String url) {
        // The host is null here, so only urls on DEFAULT_HOST are taken.
        return handleWebViewUrl(context, url, null) ? new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0])) : null;
    }

    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptX5Request(Context context, String url) {
        // Same as above, but built for the X5 WebView's response type.
        return handleWebViewUrl(context, url, null)
                ? new com.tencent.smtt.export.external.interfaces.WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]))
                : null;
    }
}
