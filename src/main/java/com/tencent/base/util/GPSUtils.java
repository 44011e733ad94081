/*
 * Location helpers: a great-circle distance in meters between two coordinates, a speed from that
 * distance and a duration in milliseconds, and a check of whether the GPS provider is on.
 * showSystemGPS reuses that check before and after sending the user to the system location
 * settings. It then reports through OnGPSOpenListener whether GPS ended up enabled.
 */
package com.tencent.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.tencent.base.activity.BaseActivity;

public class GPSUtils {
    /**
     * 地球半径
     */
    private static final double EARTH_RADIUS = 6378137.0;

    public static interface OnGPSOpenListener {
        public void onSuccess();

        public void onError();

    }

    /**
     * 根据经纬度算两点距离
     */

    public static double getDistance(double longt1, double lat1, double longt2, double lat2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(longt1) - rad(longt2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Meters, rounded to 4 decimals.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * 判断GPS开启
     *
     * @param context ctx
     */
    public static boolean isOpenGPS(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isopen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isopen;
    }

    /**
     * 获取速度: meters per second, for a distance in meters over a time in milliseconds
     */
    public static double getSpeed(double distance, int time) {
        // For example, 100 meters over 20000 ms gives 100 * 1000 / 20000 = 5 m/s.
        double speed = distance * 1000 / time;
        return speed;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 打开GPS
     */
    public static void showSystemGPS(Activity activity, final OnGPSOpenListener listener) {
        boolean isOpenGPS = isOpenGPS(activity);
        if (!isOpenGPS) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The cast requires the activity to be a BaseActivity, because its callback-taking
            // startActivityForResult is used. Any other Activity throws ClassCastException here.
            BaseActivity baseActivity = (BaseActivity) activity;

            baseActivity.startActivityForResult(intent, 7, (requestCode, resultCode, data) -> {
                // The settings screen's result code is ignored. GPS state is read again on return
                // to choose between onSuccess and onError, and a null listener is skipped.
                boolean isOpenGPS1 = isOpenGPS(activity);
                if (isOpenGPS1) {
                    if (listener != null)
                        listener.onSuccess();
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }

            });
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }
}
