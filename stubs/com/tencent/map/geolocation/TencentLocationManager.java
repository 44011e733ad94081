// Stand-in for the location SDK's TencentLocationManager, written from its callers in this repo. Each fix is the
// newest last known location of android.location.LocationManager's enabled providers, as recorded (no coordinate
// conversion); without one the listener gets error 2. Updates repeat every request interval until removeUpdates.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Map<TencentLocationListener, Handler> handlers = new HashMap<>();
    private int coordinateType;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return requestLocationUpdates(request, listener, Looper.getMainLooper());
    }

    /** 0 = listening, 1 = the device has no location service. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(request == null ? 0 : request.interval, listener, looper);
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(0, listener, looper);
    }

    public void removeUpdates(TencentLocationListener listener) {
        Handler handler = handlers.remove(listener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(listener);
        }
    }

    private int request(long interval, TencentLocationListener listener, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return 1;
        }
        removeUpdates(listener);
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        handlers.put(listener, handler);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Location last = lastKnown(manager);
                if (last != null) {
                    listener.onLocationChanged(new TencentLocation(last), TencentLocation.ERROR_OK, "OK");
                } else {
                    listener.onLocationChanged(new TencentLocation(new Location("")), 2, "no location");
                }
                if (handlers.get(listener) != handler) {
                    return;
                }
                if (interval > 0) {
                    handler.postAtTime(this, listener, SystemClock.uptimeMillis() + interval);
                } else {
                    handlers.remove(listener);
                }
            }
        }, listener, SystemClock.uptimeMillis());
        return 0;
    }

    private static Location lastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }
}
