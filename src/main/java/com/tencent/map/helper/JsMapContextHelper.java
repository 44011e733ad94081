/*
 * Carries out map operations requested by web page script and answers each one through the page
 * callback. go picks the operation by name, validates the arguments that some operations need, and
 * calls the map adapter for the map named by mapId. It replies with loadJs, whose second argument
 * holds an error JSON or "null" and whose third holds the result JSON or "null". Getter operations
 * build their result JSON by concatenating the adapter's values into strings.
 */
package com.tencent.map.helper;

import android.text.TextUtils;

import com.tencent.base.js.BaseApiManager;
import com.tencent.base.webview.BaseWebView;
import com.tencent.map.adapter.MapViewAdapterServiceImpl;
import com.tencent.map.bean.JsOperateMapBean;

import java.util.List;

public class JsMapContextHelper {
    private MapViewAdapterServiceImpl adapter;
    private BaseWebView webView;

    public JsMapContextHelper(BaseWebView baseWebView, MapViewAdapterServiceImpl mapViewAdapterServiceImpl) {
        this.webView = baseWebView;
        this.adapter = mapViewAdapterServiceImpl;
    }

    /**
     * dataBean and operationType must be non-null: dataBean.mapId is read first, and a switch on a
     * null String throws NullPointerException. An operationType not listed falls to default, and
     * no callback is sent for it.
     */
    public void go(JsOperateMapBean.DataBean dataBean, String operationType, String callback) {
        this.adapter.getLatitude(dataBean.mapId);
        this.adapter.getLongitude(dataBean.mapId);
        switch (operationType) {
            case "includePoints":
                this.adapter.includePoints(dataBean, dataBean.mapId);
                this.webView.loadJs(callback, "null", "{\"success\":true}");
                break;
            case "setCenterOffset":
                List<Float> list = dataBean.offset;
                // An offset needs at least two entries. For example, [10.0] replies with error
                // code 5 and leaves the map unchanged, while a longer list is passed to the
                // adapter whole.
                if (list == null || list.size() < 2) {
                    this.webView.loadJs(callback, BaseApiManager.getErrorJson(5, "offset参数不正确"), "null");
                    return;
                }
                this.adapter.setCenterOffset(dataBean.offset, dataBean.mapId);
                this.webView.loadJs(callback, "null", "{\"success\":true}");
                break;
            case "translateMarker":
                // markerId, the destination latitude and longitude, and rotate must all be
                // non-empty; otherwise error code 1 is sent and the adapter is not called. Other
                // fields of dataBean are not checked here.
                if (TextUtils.isEmpty(dataBean.markerId) || dataBean.destination == null || TextUtils.isEmpty(dataBean.destination.latitude) || TextUtils.isEmpty(dataBean.destination.longitude) || TextUtils.isEmpty(dataBean.rotate)) {
                    this.webView.loadJs(callback, BaseApiManager.getErrorJson(1, "translateMarker中的参数为空"), "null");
                    return;
                }
                this.adapter.translateMarker(dataBean, dataBean.mapId);
                this.webView.loadJs(callback, "null", "{\"success\":true}");
                break;
            case "moveToLocation":
                this.adapter.moveToLocation(dataBean.latitude, dataBean.longitude, dataBean.mapId);
                this.webView.loadJs(callback, "null", "{\"success\":true}");
                break;
            case "getSkew":
                // The adapter's value is appended without quotes, so a skew of 30.0 gives the
                // result {"skew":30.0}.
                this.webView.loadJs(callback, "null", "{\"skew\":" + this.adapter.getSkew(dataBean.mapId) + "}");
                break;
            case "getCenterLocation":
                this.webView.loadJs(callback, "null", "{\"longitude\":" + this.adapter.getLongitude(dataBean.mapId) + ",\"latitude\":" + this.adapter.getLatitude(dataBean.mapId) + "}");
                break;
            case "getRegion":
                // Builds a pretty-printed JSON object with southwest and northeast members, each
                // holding the adapter's longitude and latitude for that corner.
                this.webView.loadJs(callback, "null", "{\n\t\"southwest\": {\n\t\t\"longitude\": " + this.adapter.getSouthWestLongitude(dataBean.mapId) + ",\n\t\t\"latitude\": " + this.adapter.getSouthWestLatitude(dataBean.mapId) + "\n\t},\n\t\"northeast\": {\n\t\t\"longitude\": " + this.adapter.getNorthEastLongitude(dataBean.mapId) + ",\n\t\t\"latitude\": " + this.adapter.getNorthEastLatitude(dataBean.mapId) + "\n\t}\n}");
                break;
            case "getRotate":
                this.webView.loadJs(callback, "null", "{\"rotate\":" + this.adapter.getRotate(dataBean.mapId) + "}");
                break;
            case "moveAlong":
                // moveAlong is recognised but always refused with error code 8, without calling
                // the adapter.
                this.webView.loadJs(callback, BaseApiManager.getErrorJson(8, "不支持moveAlong"), "null");
                break;
            default:
                break;
        }
    }
}
