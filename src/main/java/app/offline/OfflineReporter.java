/*
 * Singleton that forwards custom key-value events to the IReporter held by OfflineManager.sConfig,
 * running each call on the BackGround_HandlerThread handler. The reporter is read once in the
 * constructor, so a config set after the first getInstance() is not picked up. With no reporter,
 * events are only logged.
 */
package app.offline;

import android.content.Context;

import com.tencent.tmf.weboffline.api.IReporter;
import com.tencent.tmf.weboffline.api.OfflineConfig;
import com.tencent.tmf.weboffline.api.OfflineManager;

import java.util.Properties;

/**
 * TMF离线包的数据上报入口。
 */
public class OfflineReporter {

    public static volatile OfflineReporter instance;

    public IReporter reporter;

    public OfflineReporter() {
        OfflineConfig config = OfflineManager.sConfig;
        reporter = config == null ? null : config.reporter;
    }


    /**
     * Double-checked locking: volatile on instance makes the constructed object visible to other
     * threads before the unsynchronized null check can return it.
     */
    public static OfflineReporter getInstance() {
        if (instance == null) {
            synchronized (OfflineReporter.class) {
                if (instance == null) {
                    instance = new OfflineReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Logging happens on the caller's thread; only the reporter call is moved to the background
     * handler.
     */
    public final void trackEvent(final Context context, final String eventId, final Properties properties) {
        OfflineLog.logInfo("OfflineReport", "[ak_report] trackCustomKVEvent, eventId: " + eventId + " properties: " + properties);

        if (reporter != null) {
            HandlerThreads.getHandler("BackGround_HandlerThread").post(new Runnable() {
                @Override
                public void run() {
                    reporter.trackCustomKVEvent(context, eventId, properties);
                }
            });
        }
    }


    /**
     * Properties extends Hashtable, so a null bid makes put throw a NullPointerException.
     */
    public void reportEvent(String eventId, String bid) {
        Properties properties = new Properties();
        properties.put("bid", bid);
        trackEvent(OfflineManager.sAppContext, eventId, properties);
    }

}
