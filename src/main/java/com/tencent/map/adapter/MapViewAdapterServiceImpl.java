/*
 * Hosts one native map view per map id inside a container laid over a web view, driven by calls
 * that carry map state as beans. setData parses a state bean into MapData, and setFrame later
 * creates, places and sizes the view; both end in moveCamera, which applies the stored centre,
 * zoom, tilt, rotation and gesture switches. Four maps keyed by map id share the state: view,
 * MapData, one centre marker, and a table of moving markers by marker id. Lifecycle calls fan out
 * to every view, and onDestroy drops the views and markers but keeps each MapData.
 */
package com.tencent.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.listener.KeyBackListener;
import com.tencent.base.listener.ScrollListener;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.proxy.adapter.MapViewAdapterService;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.map.bean.JsMapContextStateBean;
import com.tencent.map.bean.JsOperateMapBean;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Route(path = "/map/MapViewAdapterServiceImpl")
public class MapViewAdapterServiceImpl implements MapViewAdapterService {

    /**
     * Set in init and used by setFrame to build views, so init must run before any frame is set.
     */
    private Activity activity;
    private FrameLayout container;

    /**
     * 一个mapContext对应一个MapView,
     * MapView和mapId的映射
     * preId->MapView
     */
    private ArrayMap<String, MapView> mapViewList = new ArrayMap<>();

    /**
     * 地图数据
     * MapViewId->MpData
     */
    private Map<String, MapData> mapDataList = Collections.synchronizedMap(new ArrayMap<String, MapData>());

    /**
     * 中心点马克
     * MapViewId->Marker
     */
    private ArrayMap<String, Marker> centerMarkerList = new ArrayMap<>();

    /**
     * 移动的马克
     * MapViewId->(markerId->Marker)
     */
    private ArrayMap<String, ArrayMap<String, Marker>> markerList = new ArrayMap<>();

    public MapViewAdapterServiceImpl() {
    }

    @Override
    public void init(Context context) {

    }

    public JsMapContextStateBean getBean() {
        // Gson builds a bean from an empty JSON object, so all its fields keep their Java
        // defaults.
        JsMapContextStateBean bean = new Gson().fromJson(
                "{\n" +
                        "}", JsMapContextStateBean.class
        );
        return bean;
    }

    // 获取地图中心纬度
    @Override
    public double getLatitude(String id) {
        // A map id with no data yet reads as 0, as do the rotate, skew and zoom getters below.
        if (mapDataList.get(id) != null) {
            return mapDataList.get(id).latitude;
        } else {
            return 0;
        }
    }

    // 获取地图中心经度
    @Override
    public double getLongitude(String id) {
        if (mapDataList.get(id) != null) {
            return mapDataList.get(id).longitude;
        } else {
            return 0;
        }
    }

    @Override
    public ArrayMap<String, View> getMapViewList() {
        // Returns a fresh copy, so callers that add or remove entries do not change the views this
        // class tracks.
        ArrayMap<String, View> list = new ArrayMap<>();
        for (Map.Entry<String, MapView> item : mapViewList.entrySet()) {
            list.put(item.getKey(), item.getValue());
        }
        return list;
    }

    // 获取地图可视范围北东角纬度
    public double getNorthEastLatitude(String id) {
        // Fails if the map of this id has no frame yet.
        return mapViewList.get(id).getMap().getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
    }

    // 获取地图可视范围北东角经度
    public double getNorthEastLongitude(String id) {
        // This and the other corner getters read the live visible region, not MapData, so they
        // reflect gestures the user has made.
        return mapViewList.get(id).getMap().getProjection().getVisibleRegion().latLngBounds.northeast.longitude;
    }

    // 获取地图旋转角
    public float getRotate(String id) {
        if (mapDataList.get(id) != null) {
            return mapDataList.get(id).rotate;
        } else {
            return 0;
        }
    }

    // 获取地图倾斜角
    public float getSkew(String id) {
        if (mapDataList.get(id) != null) {
            return mapDataList.get(id).skew;
        } else {
            return 0;
        }
    }

    // 获取地图可视范围西南角纬度
    public double getSouthWestLatitude(String id) {
        return mapViewList.get(id).getMap().getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
    }

    // 获取地图可视范围西南角经度
    public double getSouthWestLongitude(String id) {
        return mapViewList.get(id).getMap().getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
    }

    // 获取地图缩放级别
    public float getZoom(String mapViewId) {
        if (mapDataList.get(mapViewId) != null) {
            return mapDataList.get(mapViewId).zoom;
        } else {
            return 0;
        }
    }

    //缩放视野展示所有经纬度
    public void includePoints(JsOperateMapBean.DataBean bean, String mapViewId) {

        // Null points or padding, an unknown map, or an empty list all leave the camera unchanged.
        if (bean == null || bean.points == null || bean.padding == null) {
            return;
        }
        if (mapDataList.get(mapViewId) == null || mapViewList.get(mapViewId) == null) {
            return;
        }
        if (bean.padding.isEmpty() || bean.points.isEmpty()) {
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < bean.points.size(); i++) {
            JsOperateMapBean.DataBean.PointsBean pointsBean = bean.points.get(i);
            // Each point's latitude and longitude arrive as strings and are parsed into a LatLng.
            latLngs.add(new LatLng(StringUtils.getDouble(pointsBean.latitude), StringUtils.getDouble(pointsBean.longitude)));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLngBounds bounds = builder.include(latLngs).build();
        // The bounds are fitted around the stored map centre rather than their own middle; only
        // the first padding value is used, so a padding of [40, 10] pads by 40.
        CameraUpdate update = CameraUpdateFactory.newLatLngBoundsWithMapCenter(bounds, mapDataList.get(mapViewId).latLng, bean.padding.get(0));
        mapViewList.get(mapViewId).getMap().moveCamera(update);
    }

    @Override
    public void init(Activity activity, FrameLayout container, BaseWebView webView) {
        this.activity = activity;
        this.container = container;
        // Keeps each map aligned with the page: when the web view scrolls down by t = 150, every
        // map view is shifted up by 150.
        webView.setScrollListener(new ScrollListener() {
            @Override
            public void onChanged(int l, int t, int oldl, int oldt) {
                for (MapView mapView : mapViewList.values()) {
                    mapView.setTranslationY(-t);
                }
            }

            @Override
            public void top() {

            }

            @Override
            public void bottom() {

            }
        });
        ((BaseActivity) activity).setOnBackListener(new KeyBackListener() {
            @Override
            public void onBack() {
                MapViewAdapterServiceImpl.this.onResume();
                MapViewAdapterServiceImpl.this.onStop();
                MapViewAdapterServiceImpl.this.onDestroy();
            }
        });
        // Registers an empty starting state through the same path as a real state bean.
        setData(getBean());
    }

    public void moveCamera(String mapId) {

        MapData mapData = mapDataList.get(mapId);
        MapView mapView = mapViewList.get(mapId);
        // Without data there is nothing to apply; without a view yet, the call is a no-op and
        // setFrame applies the state later.
        if (mapData == null) {
            return;
        }
        if (mapView != null) {
            TencentMap tencentMap = mapView.getMap();
            LatLng cameraLatLng = new LatLng(mapData.latitude, mapData.longitude);
            //添加中心点马克
            Marker centerMarker = centerMarkerList.get(mapId);
            // One centre marker per map: it is created on the first call and only moved
            // afterwards.
            if (centerMarker != null) {
                centerMarker.setPosition(cameraLatLng);
            } else {
                centerMarkerList.put(mapId, tencentMap.addMarker(new MarkerOptions(cameraLatLng)));
            }
            //移动到必要区域
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(cameraLatLng, mapData.zoom, mapData.skew, mapData.rotate));
            // moveCamera jumps with no animation to the stored centre, zoom, skew and rotate.
            tencentMap.moveCamera(cameraUpdate);
            // 设置地图交互
            UiSettings uiSettings = tencentMap.getUiSettings();
            uiSettings.setZoomGesturesEnabled(mapData.enablezoom);
            // Scroll switches both fling and drag, so disabling scroll also stops a flick from
            // moving the map.
            uiSettings.setFlingGestureEnabled(mapData.enablescroll);
            uiSettings.setScrollGesturesEnabled(mapData.enablescroll);
            uiSettings.setRotateGesturesEnabled(mapData.enablerotate);
            uiSettings.setTiltGesturesEnabled(mapData.enableoverlooking);
        }
    }

    public void moveToLocation(String x, String y, String mapViewId) {
        if (mapDataList.get(mapViewId) == null || mapViewList.get(mapViewId) == null) {
            return;
        }
        MapData mapData = mapDataList.get(mapViewId);
        // x is the latitude and y the longitude; an empty one keeps its value.
        if (!TextUtils.isEmpty(x)) {
            mapData.latitude = StringUtils.getDouble(x);
        }
        if (!TextUtils.isEmpty(y)) {
            mapData.longitude = StringUtils.getDouble(y);
        }
        // latLng is rebuilt from both fields so other methods that centre on it see the new point;
        // zoom and angles are untouched.
        mapData.latLng = new LatLng(mapData.latitude, mapData.longitude);
        mapViewList.get(mapViewId).getMap().moveCamera(CameraUpdateFactory.newLatLng(mapData.latLng));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // MapData is not cleared, so a later setFrame for the same id rebuilds the view with its
        // last state.
        for (MapView mapView : mapViewList.values()) {
            mapView.onDestroy();
            // Views are removed from the container and dropped from mapViewList after the loop.
            container.removeView(mapView);
        }
        mapViewList.clear();
        centerMarkerList.clear();
        markerList.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        for (MapView mapView : mapViewList.values()) {
            mapView.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        for (MapView mapView : mapViewList.values()) {
            mapView.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        for (MapView mapView : mapViewList.values()) {
            mapView.onStart();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        for (MapView mapView : mapViewList.values()) {
            mapView.onStop();
        }
    }

    /**
     * Fewer than two values, or a map with no data or view, leaves the centre where it is.
     */
    public void setCenterOffset(List<Float> list, String mapViewId) {
        if (list == null || list.size() < 2) {
            return;
        }
        if (mapDataList.get(mapViewId) == null || mapViewList.get(mapViewId) == null) {
            return;
        }
        // The two offsets are where the centre sits, as parts of the map's width and height.
        mapViewList.get(mapViewId).getMap().setCameraCenterProportion(list.get(0), list.get(1));
    }

    @Override
    public void setData(Object object) {
        if (object == null) {
            return;
        }
        // Throws ClassCastException if the object is not a JsMapContextStateBean.
        final JsMapContextStateBean mapContextStateBean = (JsMapContextStateBean) object;

        MapData mapData = new MapData();
        mapData.longitude = StringUtils.getDouble(mapContextStateBean.longitude);
        mapData.latitude = StringUtils.getDouble(mapContextStateBean.latitude);

        if (!TextUtils.isEmpty(mapContextStateBean.rotate)) {
            float rotate = StringUtils.getFlote(mapContextStateBean.rotate);
            // Only positive angles replace the default of 0, so "0" or a negative value leaves
            // rotate at 0; skew below works the same way.
            if (rotate > 0) {
                mapData.rotate = rotate;
            }
        }

        if (!TextUtils.isEmpty(mapContextStateBean.skew)) {
            float skew = StringUtils.getFlote(mapContextStateBean.skew);
            if (skew > 0) {
                mapData.skew = skew;
            }
        }
        if (!TextUtils.isEmpty(mapContextStateBean.scale)) {
            // Zoom is clamped to 3..20 and non-positive values keep the default 16: "2" gives 3,
            // "25" gives 20, "15" gives 15, and "0" keeps 16.
            float scale = StringUtils.getInteger(mapContextStateBean.scale);
            if (scale < 3 && scale > 0) {
                mapData.zoom = 3;
            } else if (scale > 20) {
                mapData.zoom = 20;
            } else if (scale > 0) {
                mapData.zoom = scale;
            }
        }

        // Each gesture switch changes only when its string is present; otherwise the MapData
        // default stands.
        if (!TextUtils.isEmpty(mapContextStateBean.enablezoom)) {
            mapData.enablezoom = StringUtils.getBoolean(mapContextStateBean.enablezoom);
        }

        if (!TextUtils.isEmpty(mapContextStateBean.enablescroll)) {
            mapData.enablescroll = StringUtils.getBoolean(mapContextStateBean.enablescroll);
        }

        if (!TextUtils.isEmpty(mapContextStateBean.enablerotate)) {
            mapData.enablerotate = StringUtils.getBoolean(mapContextStateBean.enablerotate);
        }

        if (!TextUtils.isEmpty(mapContextStateBean.enableoverlooking)) {
            mapData.enableoverlooking = StringUtils.getBoolean(mapContextStateBean.enableoverlooking);
        }

        mapData.latLng = new LatLng(mapData.latitude, mapData.longitude);

        // A later call with the same mapId replaces the whole MapData, so fields not in the new
        // bean fall back to their defaults.
        mapDataList.put(mapContextStateBean.mapId, mapData);
        // A map already framed takes its new state at once, on the main thread that owns its view.
        Runnable apply = new Runnable() {
            public void run() {
                moveCamera(mapContextStateBean.mapId);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            AppExecutors.getInstance().mainThread().execute(apply);
        }
    }

    @Override
    public void setFrame(final String mapId, final Rect rect) {

        // Runs on the main thread, because views may only be created and laid out there.
        AppExecutors.getInstance().mainThread().execute(new Runnable(){
            public void run() {

                MapView mapView = mapViewList.get(mapId);
                // The first frame for an id creates the view and adds it to the container; later
                // frames only move and resize it.
                if (mapView == null) {
                    mapView = new MapView(activity);
                    mapViewList.put(mapId, mapView);
                    container.addView(mapView);
                }
                // Start and resume are sent on every frame call, not only when the view is new.
                mapView.onStart();
                mapView.onResume();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The rect holds edge positions: for (10, 20, 310, 220) the view is 300 wide and
                // 200 high, and the right and bottom edges are also passed as margins.
                layoutParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
                layoutParams.height = rect.bottom - rect.top;
                layoutParams.width = rect.right - rect.left;

                mapView.setLayoutParams(layoutParams);
                // The camera is set from MapData, which setData for this mapId gave first.
                moveCamera(mapId);
            }
        });

    }

    /**
     * Creates the marker table for a map the first time it is asked for, so callers never get
     * null.
     */
    private ArrayMap<String, Marker> getMarkers(String mapViewId) {
        ArrayMap<String, Marker> markers = markerList.get(mapViewId);
        if (markers == null) {
            markers = new ArrayMap<>();
            markerList.put(mapViewId, markers);
        }
        return markers;
    }

    public void translateMarker(JsOperateMapBean.DataBean dataBean, String mapViewId) {

        if (mapDataList.get(mapViewId) == null || mapViewList.get(mapViewId) == null) {
            return;
        }
        MapData mapData = mapDataList.get(mapViewId);
        // dataBean.destination must be non-null; its coordinates are parsed from strings.
        MarkerOptions markerOptions = new MarkerOptions(new LatLng(StringUtils.getDouble(dataBean.destination.latitude), StringUtils.getDouble(dataBean.destination.longitude)));

        if (!TextUtils.isEmpty(dataBean.markerId)) {
            markerOptions.tag(dataBean.markerId);
        }
        // A rotation is set only when autoRotate is true and rotate is positive.
        if (!TextUtils.isEmpty(dataBean.autoRotate) && StringUtils.getBoolean(dataBean.autoRotate)) {
            int rotate = StringUtils.getInteger(dataBean.rotate);
            if (rotate > 0) {
                markerOptions.rotation(StringUtils.getInteger(dataBean.rotate));
            }
        }
        TencentMap tencentMap = mapViewList.get(mapViewId).getMap();
        // Only markers with an id are remembered and reused, so each call without a markerId adds
        // a new marker.
        Marker marker = TextUtils.isEmpty(dataBean.markerId) ? null : getMarkers(mapViewId).get(dataBean.markerId);
        if (marker != null) {
            marker.setPosition(markerOptions.getPosition());
            // An existing marker takes the new options' rotation even when none was set, so a call
            // without autoRotate resets it.
            marker.setRotation(markerOptions.getRotation());
        } else {
            marker = tencentMap.addMarker(markerOptions);
            if (!TextUtils.isEmpty(dataBean.markerId)) {
                getMarkers(mapViewId).put(dataBean.markerId, marker);
            }
        }
        if (!TextUtils.isEmpty(dataBean.duration)) {
            int duration = StringUtils.getInteger(dataBean.duration);
            // A present duration that is zero, negative or unparsable as positive becomes 1000 ms.
            if (duration <= 0) {
                duration = 1000;
            }
            // Alpha runs from 1 to 1, so the marker stays fully opaque for the whole duration.
            AlphaAnimation animation = new AlphaAnimation(1f, 1f);
            animation.setDuration(duration);
            marker.setAnimation(animation);
            marker.startAnimation();
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd() {

                }

                @Override
                public void onAnimationStart() {

                }
            });
        }
        // The camera returns to the stored map centre, not to the marker's new position.
        tencentMap.moveCamera(CameraUpdateFactory.newLatLng(mapData.latLng));
    }


    /**
     * Per-map state filled by setData and the move methods and read by moveCamera; the outer class
     * reads and writes its private fields directly.
     */
    public static class MapData {
        //经度
        private double longitude;
        //纬度
        private double latitude;
        //缩放级别
        private float zoom = 16;
        //旋转角
        private float rotate = 0;
        //倾斜角
        private float skew = 0;
        //是否支持缩放地图 默认true
        private boolean enablezoom = true;
        //是否支持拖动地图	默认true
        private boolean enablescroll = true;
        //是否支持旋转地图手势 默认false
        private boolean enablerotate = false;
        // 是否支持俯视地图 默认false
        private boolean enableoverlooking = false;
        /**
         * Kept in step with latitude and longitude by setData and moveToLocation, and used as the
         * centre by includePoints and translateMarker.
         */
        private LatLng latLng;
    }
}
