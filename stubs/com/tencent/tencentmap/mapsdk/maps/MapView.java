// Stand-in for the map SDK's MapView, written from its callers in this repo: a FrameLayout holding a TencentMap,
// drawn as a plain pale-green area with a red dot at each marker (no tiles); a drag pans the camera, a lifted
// finger reaches the map's gesture listeners. Destroy stops "my location".
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.util.ArrayList;

public class MapView extends FrameLayout {
    private final TencentMap map;
    private float lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new TencentMap(this);
        setBackgroundColor(0xFFD8EFD3);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFE53935);
        for (Marker marker : map.getMarkers()) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            canvas.drawCircle(point.x, point.y, 8, paint);
        }
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (map.getUiSettings().isScrollGesturesEnabled()) {
                    Point center = new Point(Math.round(getWidth() * map.centerX - (event.getX() - lastX)), Math.round(getHeight() * map.centerY - (event.getY() - lastY)));
                    map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(center)));
                }
                break;
            case MotionEvent.ACTION_UP:
                for (TencentMap.TencentMapGestureListener listener : new ArrayList<>(map.gestureListeners)) {
                    listener.onUp(event.getX(), event.getY());
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Empty here; the SDK's map view starts, pauses and stops its rendering with these.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Only stops my location; the SDK's onDestroy also frees the map.
     */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
