// Stand-in for the map SDK's CameraUpdate, written from its callers in this repo: what to change of the camera.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class CameraUpdate {
    CameraPosition position;
    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int padding;
}
