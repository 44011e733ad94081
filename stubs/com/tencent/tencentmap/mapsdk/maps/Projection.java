// Stand-in for the map SDK's Projection, written from its callers in this repo: Web Mercator over the map view's
// size, the camera target at the view's center or the proportion set for it (tilt and bearing ignored).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public class Projection {
    private final TencentMap map;
    private final View view;

    Projection(TencentMap map, View view) {
        this.map = map;
        this.view = view;
    }

    /** World x in 0..1. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** World y in 0..1, north on top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Pixels per world unit at a zoom. */
    static double scale(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(camera.zoom);
        return new Point((int) Math.round(view.getWidth() * map.centerX + (x(latLng.longitude) - x(camera.target.longitude)) * scale),
                (int) Math.round(view.getHeight() * map.centerY + (y(latLng.latitude) - y(camera.target.latitude)) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = scale(camera.zoom);
        double wx = x(camera.target.longitude) + (point.x - view.getWidth() * map.centerX) / scale;
        double wy = y(camera.target.latitude) + (point.y - view.getHeight() * map.centerY) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, view.getHeight())),
                fromScreenLocation(new Point(view.getWidth(), 0))));
    }
}
