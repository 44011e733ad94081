/*
 * A lazily created singleton receiver, registered for connectivity broadcasts on the first
 * getInstance. Each broadcast that is not skipped records the time and updates the cached
 * connected flag. It then notifies every listener: always with onNetworkChanged, then with
 * onNetworkConnected on an off-to-on edge or onDisconnected on an on-to-off edge.
 */
package skahr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.utils.net.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import shark.Logger2;

/**
 * Watches connectivity and tells its listeners of every change, of a network coming up and of
 * the network going away.
 */
public class NetworkMonitor extends BaseReceiver {

    public interface NetworkChangeListener {
        default void onNetworkChanged() {
        }

        default void onNetworkConnected() {
        }

        default void onDisconnected() {
        }
    }

    private static NetworkMonitor instance;
    /**
     * Copy-on-write lets listeners be added while doOnRecv iterates, without a
     * concurrent-modification error.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile long lastChangeTime = 0;
    /**
     * Seeded from the current state at construction, so the first broadcast compares against it.
     */
    private boolean connected = NetworkUtil.isNetworkConnected();

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
            try {
                // A registration failure is only logged; the instance is still returned and then
                // receives no broadcasts.
                Shark.getAppContext().registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Throwable e) {
                Logger2.warn("NetworkMonitor", "[shark_w]registerReceiver: " + e, e);
            }
        }
        return instance;
    }

    public void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * True when the network changed within the last withinMillis.
     */
    public boolean isNetworkChanging(long withinMillis) {
        // Zero means no change has been seen yet, so this stays false until the first one. For
        // example, a change at 10,000 ms, now at 12,000 ms and withinMillis of 5000 give true.
        return lastChangeTime > 0 && SystemClock.elapsedRealtime() - lastChangeTime < withinMillis;
    }

    @Override
    public void doOnRecv(Context context, Intent intent) {
        boolean now = NetworkUtil.isNetworkConnected();
        // The sticky broadcast delivered on registration repeats the current state; it is no change.
        if (isInitialStickyBroadcast() && now == connected) {
            return;
        }
        lastChangeTime = SystemClock.elapsedRealtime();
        boolean was = connected;
        connected = now;
        for (NetworkChangeListener l : listeners) {
            l.onNetworkChanged();
            // The edge comes from was and now, both captured before the loop, so every listener
            // sees the same transition.
            if (now && !was) {
                l.onNetworkConnected();
            } else if (!now && was) {
                l.onDisconnected();
            }
        }
    }
}
