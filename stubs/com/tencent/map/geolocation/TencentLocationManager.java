// Stand-in for the location SDK's TencentLocationManager, written from its callers in this repo. Each fix is the
// newest last known location of android.location.LocationManager's enabled providers (WGS-84), converted to GCJ-02
// when that coordinate type is set (inside China; elsewhere the two agree); without one the listener gets error 2.
// Updates repeat every request interval until removeUpdates.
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
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    private static final double AXIS = 6378245.0, EE = 0.00669342162296594323;
    private static TencentLocationManager instance;
    private final Context context;
    private final Map<TencentLocationListener, Handler> handlers = new HashMap<>();
    private int coordinateType;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        // one manager for the application (a new one only for a new application, as each test starts one)
        if (instance == null || instance.context != context.getApplicationContext()) {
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
                    listener.onLocationChanged(new TencentLocation(coordinateType == COORDINATE_TYPE_GCJ02 ? gcj02(last) : last), TencentLocation.ERROR_OK, "OK");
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

    /** The fix in GCJ-02: WGS-84 shifted by the published offset formula, inside China only. */
    static Location gcj02(Location wgs) {
        double lat = wgs.getLatitude(), lng = wgs.getLongitude();
        Location out = new Location(wgs);
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return out;
        }
        double x = lng - 105, y = lat - 35;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + wave(x)
                + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
        double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + wave(x)
                + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        out.setLatitude(lat + dLat * 180 / (AXIS * (1 - EE) / (magic * sqrtMagic) * Math.PI));
        out.setLongitude(lng + dLng * 180 / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI));
        return out;
    }

    private static double wave(double x) {
        return (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
    }
}
