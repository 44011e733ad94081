// Stand-in for the map SDK's BitmapDescriptor (a marker icon), written from its callers in this repo.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
