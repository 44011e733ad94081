// Stand-in for the map SDK's UiSettings, written from its callers in this repo: it keeps the gesture switches.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    boolean zoom = true, scroll = true, fling = true, rotate = true, tilt = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setFlingGestureEnabled(boolean enabled) {
        fling = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }
}
