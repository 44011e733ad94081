// Stand-in for the map SDK's TencentMap, written from its callers in this repo. Nothing is drawn: it keeps the
// camera, the markers and the gesture switches, runs its LocationSource while "my location" is enabled and hands
// each fix to the OnMyLocationChangeListener, and tells gesture listeners when a finger lifts from the MapView.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private final View view;
    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    final List<TencentMapGestureListener> gestureListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    /** Where the camera target sits on the view, as parts of its width and height. */
    float centerX = 0.5f, centerY = 0.5f;

    TencentMap(View view) {
        this.view = view;
        projection = new Projection(this, view);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            cameraPosition = update.position;
            view.invalidate();
            return;
        }
        CameraPosition c = cameraPosition;
        LatLng target = update.target != null ? update.target : c.target;
        float zoom = Float.isNaN(update.zoom) ? c.zoom : update.zoom;
        if (update.bounds != null && view.getWidth() > 0 && view.getHeight() > 0) {
            LatLngBounds b = update.bounds;
            double dx = Math.max(Math.abs(Projection.x(b.northeast.longitude) - Projection.x(target.longitude)),
                    Math.abs(Projection.x(b.southwest.longitude) - Projection.x(target.longitude)));
            double dy = Math.max(Math.abs(Projection.y(b.northeast.latitude) - Projection.y(target.latitude)),
                    Math.abs(Projection.y(b.southwest.latitude) - Projection.y(target.latitude)));
            double fit = Math.min((view.getWidth() / 2.0 - update.padding) / dx, (view.getHeight() / 2.0 - update.padding) / dy);
            zoom = (float) Math.max(3, Math.min(20, Math.log(fit / Projection.scale(0)) / Math.log(2)));
        }
        cameraPosition = new CameraPosition(target, zoom, c.tilt, c.bearing);
        view.invalidate();
    }

    /**
     * Jumps straight to the new camera, whereas the SDK animates the move over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Moves at once and then finishes. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // onFinish runs synchronously before this method returns, and onCancel is never called.
        // The SDK instead reports when the animation ends or is interrupted.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setCameraCenterProportion(float x, float y) {
        centerX = x;
        centerY = y;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        // The marker is only kept in this list, which MapView paints as a red dot; the SDK draws
        // the marker's icon on the map.
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void addTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListeners.add(listener);
    }

    public void removeTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListeners.remove(listener);
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(location -> {
                if (onMyLocationChangeListener != null) {
                    onMyLocationChangeListener.onMyLocationChange(location);
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface TencentMapGestureListener {
        boolean onUp(float x, float y);
    }
}
