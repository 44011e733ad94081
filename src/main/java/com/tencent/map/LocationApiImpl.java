/*
 * Serves the web page's location calls: each method parses the call's JSON argument and answers
 * through webView.loadJs with a callback name, an error JSON and a result JSON, where "null" marks
 * the unused slot. One-shot and continuous positioning go to a lazily created LocationHelper bound
 * to the current activity and web view. Map display and place picking first request permission
 * through LocationPermission and then start a TitleActivity that hosts a map fragment. The
 * startObserve flag records whether continuous updates were started, and it gates the
 * location-change subscribe and unsubscribe calls.
 */
package com.tencent.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.activity.TitleActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.map.LocationApiService;
import com.tencent.base.webview.BaseWebView;
import com.tencent.map.bean.JsGetLocationBean;
import com.tencent.map.bean.JsOpenMapBean;
import com.tencent.map.bean.JsRes;
import com.tencent.map.bean.JschooseLocationBean;
import com.tencent.map.callback.LocationPermission;
import com.tencent.map.callback.OnSuccessCallback;
import com.tencent.map.helper.LocationHelper;

/**
 * ARouter resolves this class by this path.
 */
@Route(path = "/map/LocationApiImpl")
public class LocationApiImpl implements LocationApiService {
    private BaseActivity activity;
    private BaseWebView webView;
    private Gson gson;
    private LocationHelper locationHelper = null;
    /**
     * Set only by the success callbacks of the two update starts and cleared only by
     * stopLocationUpdate.
     */
    private boolean startObserve = false;//是否已经开启监听

    @Override
    public void init(Context context) {

    }

    /**
     * Rebinds this instance to a new page; the old helper is not released here but is left to the
     * old activity's destruction.
     */
    @Override
    public void init(BaseActivity activity, BaseWebView webView) {
        // The helper of the page bound before keeps answering that page and stops when it is destroyed
        LocationHelper previous = locationHelper;
        BaseActivity previousActivity = this.activity;
        if (previous != null) {
            // Lifecycle observers have to be added on the main thread, hence runOnUiThread.
            previousActivity.runOnUiThread(() -> previousActivity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    previous.releaseLocation();
                }
            }));
        }
        this.activity = activity;
        this.webView = webView;
        gson = new Gson();
        // ARouter keeps one instance for every page: the helper answers the page bound here
        locationHelper = null;
    }

    /**
     * Built on first use with whatever activity and web view are bound at that moment; init resets
     * the field so the next call builds a helper for the new page.
     */
    private LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(activity, webView);
        }
        return locationHelper;
    }

    //打开地图
    @Override
    public void openLocation(String arg) {
        // A missing data object or an empty latitude or longitude is answered with error code 2
        // and no map is opened.
        JsOpenMapBean bean = gson.fromJson(arg, JsOpenMapBean.class);
        JsOpenMapBean.DataBean dataBean = bean.data;
        if (dataBean == null || TextUtils.isEmpty(dataBean.latitude) || TextUtils.isEmpty(dataBean.longitude)) {
            webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "经纬度参数为空"), "null");
            return;
        }

        LocationPermission locationPermission = new LocationPermission(activity, webView);
        locationPermission.requestPermission(bean.callback, new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                // The map screen is a TitleActivity told by class name which fragment to host; the
                // coordinates, scale, name and address reach that fragment through the
                // "extra_bundle" extra.
                Intent intent = new Intent(activity, TitleActivity.class);
                intent.putExtra("extra_title", "");
                intent.putExtra("extra_class", OpenMapFragment.class.getName());

                Bundle bundle = new Bundle();
                bundle.putString("open_map_longitude", bean.data.longitude);
                bundle.putString("open_map_latitude", bean.data.latitude);
                bundle.putString("open_map_scale", bean.data.scale);
                bundle.putString("open_map_name", bean.data.name);
                bundle.putString("open_map_address", bean.data.address);
                intent.putExtra("extra_bundle", bundle);

                activity.startActivity(intent);

                // Success is reported as soon as the map screen is launched, not when it closes.
                webView.loadJs(bean.callback, "null", "{\"success\":true}");
            }
        });
    }

    //获取当前地理位置
    @Override
    public void getLocation(String arg) {
        // Only this one-shot call passes the whole parsed bean to the helper, so it reads its own
        // callback from it.
        JsGetLocationBean bean = gson.fromJson(arg, JsGetLocationBean.class);
        LocationHelper location = getLocationHelper();
        // The helper is told which call is using it: 1 here, 2 for foreground updates, 3 for
        // background updates.
        location.setLocationType(1);
        location.getLocation(bean);
    }

    //监听位置变化
    @Override
    public void startLocationUpdate(String arg) {
        LocationHelper location = getLocationHelper();
        location.setLocationType(2);
        String callback = BaseApiManager.getCallback(arg);
        // Success is reported once the checks pass and updates start, before any position arrives.
        location.startLocationUpdate(callback, () -> {
            webView.loadJs(callback, "null", "{\"success\":true}");
            startObserve = true;//开启监听
        });
    }

    //后台持续监听位置变化
    @Override
    public void startLocationUpdateBackground(String arg) {
        LocationHelper location = getLocationHelper();
        location.setLocationType(3);
        String callback = BaseApiManager.getCallback(arg);
        // Same flow as the foreground start, but through the helper's background path; its success
        // also sets startObserve.
        location.startLocationUpdateBackground(callback, () -> {
            webView.loadJs(callback, "null", "{\"success\":true}");
            startObserve = true;//开启监听
        });
    }

    //取消监听位置变化
    @Override
    public void stopLocationUpdate(String arg) {
        // Success is reported even when nothing was started; the helper object is kept, so later
        // calls reuse it.
        if (locationHelper != null) {
            locationHelper.releaseLocation();
        }
        webView.loadJs(BaseApiManager.getCallback(arg), "null", "{\"success\":true}");
        startObserve = false;//停止监听
    }

    //打开选择地图
    @Override
    public void chooseLocation(String arg) {
        JschooseLocationBean bean = gson.fromJson(arg, JschooseLocationBean.class);
        // Empty coordinates stand in when data is absent, so the picker always receives both keys
        // and the later reads of bean.data cannot hit null.
        if (bean.data == null) {
            bean.data = new JschooseLocationBean.DataBean();
            bean.data.longitude = "";
            bean.data.latitude = "";
        }
        LocationPermission locationPermission = new LocationPermission(activity, webView);
        locationPermission.requestPermission(bean.callback, new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(activity, TitleActivity.class);
                intent.putExtra("extra_title", "");
                intent.putExtra("extra_class", LocationMapFragment.class.getName());

                Bundle arguments = new Bundle();
                arguments.putString("map_longitude", bean.data.longitude);
                arguments.putString("map_latitude", bean.data.latitude);
                intent.putExtra("extra_bundle", arguments);

                // Request code 22. The result extras carry a JsRes under "extra_bundle"; without
                // one (the back key) the user cancelled.
                activity.startActivityForResult(intent, 22, (requestCode, resultCode, data) -> {
                    JsRes bundle = data != null && data.getExtras() != null ? (JsRes) data.getExtras().getSerializable("extra_bundle") : null;
                    if (bundle == null) {
                        webView.loadJs(bean.callback, BaseApiManager.getErrorJson(1, "用户取消"), "null");
                    } else if (bundle.isSuccess) {
                        webView.loadJs(bean.callback, "null", bundle.json);
                    } else {
                        // A failed pick passes the fragment's error JSON as the error argument
                        // unchanged.
                        webView.loadJs(bean.callback, bundle.error, "null");
                    }
                });
            }
        });
    }

    @Override
    public void choosePoi(String arg) {
        // Shares the picker and the result handling of chooseLocation.
        chooseLocation(arg);
    }

    //移除位置变化的监听
    @Override
    public void offLocationChange(String arg) {
        String callback = BaseApiManager.getCallback(arg);
        // Both the helper and the flag are needed; otherwise error code 6 is returned. Because
        // stopLocationUpdate keeps the helper, the flag is what rejects calls after a stop.
        if (locationHelper == null || !startObserve) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(6, "监听未开启或者开启后已经被关闭"), "null");
        } else {
            // The flag stays set here, so a later onLocationChange is still accepted.
            locationHelper.offLocationChange();
        }
    }

    //监听位置变化
    @Override
    public void onLocationChange(String arg) {
        String callback = BaseApiManager.getCallback(arg);
        if (locationHelper == null || !startObserve) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(6, "监听未开启或者开启后已经被关闭"), "null");
        } else {
            locationHelper.onLocationChange(callback);
        }
    }

    @Override
    public void onDestroy() {
        // Stops positioning, but the field and startObserve keep their values.
        if (locationHelper != null) {
            locationHelper.releaseLocation();
        }
    }
}
