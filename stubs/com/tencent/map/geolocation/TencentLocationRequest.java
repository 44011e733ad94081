// Stand-in for the location SDK's TencentLocationRequest, written from its callers in this repo.
package com.tencent.map.geolocation;

/**
 * Setters only store values; nothing in this stub reads them, unlike the SDK, which applies them.
 */
public class TencentLocationRequest {
    long interval = 10000;
    private int requestLevel;
    private boolean allowGPS = true, allowDirection, indoorLocationMode;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        this.allowDirection = allowDirection;
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) {
        this.indoorLocationMode = indoorLocationMode;
        return this;
    }
}
