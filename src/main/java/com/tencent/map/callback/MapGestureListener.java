package com.tencent.map.callback;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

/**
 * Map gesture listener doing nothing; override what is needed.
 */
public class MapGestureListener implements TencentMap.TencentMapGestureListener {
    /**
     * Returning false leaves the gesture to the map's own handling.
     */
    @Override
    public boolean onUp(float x, float y) {
        return false;
    }
}
