/*
 * Forwards the page's location calls, unchanged as raw JSON, to a location service found at
 * runtime through ARouter. The service is looked up and initialised with the activity and web view
 * on first use, then cached. If the module is absent, a debug toast is shown, the field stays null
 * and the lookup is retried on the next call. Each bridge method returns early when checkedJson
 * rejects the input, and does nothing, without answering the page, when no service is found.
 */
package com.tencent.core.jsapi.api;

import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.map.LocationApiService;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.jsapi.JsApiManager;

/**
 * @descripe 位置相关 api
 */
public class LocationApi extends MediaLiveApi {
    /**
     * Null until a lookup succeeds; after that it holds the initialised service.
     */
    private LocationApiService locationService;

    public LocationApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    private LocationApiService getMapService() {
        if (locationService == null) {
            locationService = (LocationApiService) ARouter.getInstance().build("/map/LocationApiImpl").navigation();

            if (locationService != null) {
                // init runs once, right after the first successful lookup, so every forwarded call
                // reaches an initialised service.
                locationService.init(activity, webView);
            } else {
                // A failed lookup is not cached, so each later call repeats the lookup and shows
                // this toast again.
                UIUtils.showToastDebug(activity, "未加载地图模块");
            }
        }
        return locationService;
    }

    /**
     * 打开地图选择位置
     */
    @JavascriptInterface
    public void chooseLocation(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            // The request JSON is passed on as is; parsing it and replying to the page are left to
            // the service.
            mapService.chooseLocation(json);
        }
    }

    /**
     * 选择poi
     */
    @JavascriptInterface
    public void choosePoi(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.choosePoi(json);
        }
    }

    /**
     * 获取当前的地理位置、速度
     */
    @JavascriptInterface
    public void getLocation(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.getLocation(json);
        }
    }

    /**
     * 关闭地理位置变化监听
     */
    @JavascriptInterface
    public void offLocationChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.offLocationChange(json);
        }
    }

    @Override
    public void onDestroy() {
        // Superclass teardown runs first. Because this goes through getMapService, if no earlier
        // call has loaded the service, the lookup and init happen here before its onDestroy.
        super.onDestroy();

        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.onDestroy();
        }
    }

    /**
     * 监听地理位置变化事件
     */
    @JavascriptInterface
    public void onLocationChange(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.onLocationChange(json);
        }
    }

    /**
     * 使用地图查看位置
     */
    @JavascriptInterface
    public void openLocation(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.openLocation(json);
        }
    }

    /**
     * 启用监听位置更新
     */
    @JavascriptInterface
    public void startLocationUpdate(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.startLocationUpdate(json);
        }
    }

    /**
     * 开启小程序退到后台后继续接收位置更新
     */
    @JavascriptInterface
    public void startLocationUpdateBackground(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.startLocationUpdateBackground(json);
        }
    }

    /**
     * 停止监听位置更新
     */
    @JavascriptInterface
    public void stopLocationUpdate(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        LocationApiService mapService = getMapService();
        if (mapService != null) {
            mapService.stopLocationUpdate(json);
        }
    }
}
