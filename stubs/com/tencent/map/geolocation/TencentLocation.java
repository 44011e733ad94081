// Stand-in for the location SDK's TencentLocation, written from its callers in this repo: a view of an
// android.location.Location.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    public static final int ERROR_OK = 0;
    private final Location location;

    public TencentLocation(Location location) {
        this.location = location;
    }

    public String getProvider() {
        return location.getProvider();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public float getBearing() {
        return location.getBearing();
    }

    @Override
    public String toString() {
        return "TencentLocation{" + location + "}";
    }
}
