/*
 * Forwards the page's map-context calls to a map view service found through ARouter, together with
 * the map view adapter of the hosting WebViewActivity. The service is fetched lazily and cached,
 * with no init step; a failed lookup shows a debug toast and is retried on the next call. Each
 * call needs both the service and the adapter; without either, a long toast is shown and the page
 * gets no reply.
 */
package com.tencent.core.jsapi.api;

import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.adapter.MapViewAdapterService;
import com.tencent.base.proxy.map.MapViewApiService;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.jsapi.JsApiManager;

/**
 * @descripe 地图 api
 */
public class MapApi extends StorageApi {
    /**
     * Null until a lookup succeeds; failed lookups are not cached.
     */
    private MapViewApiService mapService;

    public MapApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    private MapViewApiService getMapService() {
        if (mapService == null) {
            mapService = (MapViewApiService) ARouter.getInstance().build("/map/MapViewApiImpl").navigation();
            if (mapService == null) {
                UIUtils.showToastDebug(activity, "未加载地图模块");
            }
        }
        return mapService;
    }

    /**
     * 创建并返回map上下文
     */
    @JavascriptInterface
    public void createMapContext(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        MapViewApiService mapService = getMapService();
        // The cast assumes the hosting activity is a WebViewActivity; any other BaseActivity
        // throws ClassCastException here.
        WebViewActivity webViewActivity = (WebViewActivity) activity;
        MapViewAdapterService mapViewAdapter = webViewActivity.getMapViewAdapter();
        // When the module is missing, getMapService has already shown its debug toast, so the user
        // may see two toasts.
        if (mapService == null || mapViewAdapter == null) {
            UIUtils.showLongToast(webViewActivity, "未加载地图模块");
        } else {
            mapService.createMapContext(json, this.webView, mapViewAdapter);
        }
    }

    /**
     * 地图上下文的各种操作
     */
    @JavascriptInterface
    public void operateMapContext(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        MapViewApiService mapService = getMapService();
        WebViewActivity webViewActivity = (WebViewActivity) activity;
        MapViewAdapterService mapViewAdapter = webViewActivity.getMapViewAdapter();
        if (mapService == null || mapViewAdapter == null) {
            UIUtils.showLongToast(webViewActivity, "未加载地图模块");
        } else {
            mapService.operateMapContext(json, this.webView, mapViewAdapter);
        }
    }

    /**
     * 设置地图上下文参数
     */
    @JavascriptInterface
    public void setMapContextState(String json) {
        if (!JsApiManager.checkedJson(json)) {
            return;
        }
        MapViewApiService mapService = getMapService();
        WebViewActivity webViewActivity = (WebViewActivity) activity;
        MapViewAdapterService mapViewAdapter = webViewActivity.getMapViewAdapter();
        if (mapService == null || mapViewAdapter == null) {
            UIUtils.showLongToast(webViewActivity, "未加载地图模块");
        } else {
            // Unlike the other two calls, this one is not given the web view.
            mapService.setMapContextState(json, mapViewAdapter);
        }
    }
}
