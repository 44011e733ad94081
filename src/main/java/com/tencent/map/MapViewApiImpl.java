/*
 * Parses JSON requests sent from a web page and applies them to map views held by a
 * MapViewAdapterService. Each entry point parses its string with the Gson built in init, so init
 * must run before any other call. createMapContext and operateMapContext check the request and
 * report any rejection through the web view's loadJs, using the request's callback and an error
 * JSON with code 1. After the checks pass, createMapContext sets a map frame and operateMapContext
 * passes the operation to JsMapContextHelper. setMapContextState stores state and ignores
 * incomplete input without replying.
 */
package com.tencent.map;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.adapter.MapViewAdapterService;
import com.tencent.base.proxy.map.MapViewApiService;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.map.adapter.MapViewAdapterServiceImpl;
import com.tencent.map.bean.JsMapContextBean;
import com.tencent.map.bean.JsMapContextStateBean;
import com.tencent.map.bean.JsOperateMapBean;
import com.tencent.map.helper.JsMapContextHelper;

@Route(path = "/map/MapViewApiImpl")
public class MapViewApiImpl implements MapViewApiService {

    /**
     * Stays null until init runs, so calling any entry point before init throws
     * NullPointerException.
     */
    private Gson gson;

    @Override
    public void init(Context context) {
        gson = new Gson();
    }

    @Override
    public void createMapContext(String data, BaseWebView webView, MapViewAdapterService adapterService) {
        JsMapContextBean bean = gson.fromJson(data, JsMapContextBean.class);
        // Without the data object there is neither a rectangle nor a mapId, so the callback gets
        // the error and no map is touched.
        if (bean.data == null) {
            String errorJson = BaseApiManager.getErrorJson(1, "left，right，top，bottom等参数不能为空");
            webView.loadJs(bean.callback, errorJson, "null");
            return;
        }
        if (TextUtils.isEmpty(bean.data.mapId)) {
            String errorJson = BaseApiManager.getErrorJson(1, "mapId不能为空");
            webView.loadJs(bean.callback, errorJson, "null");
            return;
        }
        // Edges that are missing or not numeric stay 0 in the resulting Rect.
        Rect rect = getRect(bean.data.left, bean.data.right, bean.data.top, bean.data.bottom);
        // A mapId whose stored latitude and longitude are both exactly 0 counts as having no
        // position, so its frame is not set.
        if (adapterService.getLatitude(bean.data.mapId) == 0 && adapterService.getLongitude(bean.data.mapId) == 0) {
            String errorJson = BaseApiManager.getErrorJson(1, "mapid对应的longitude、latitude参数不能为空");
            webView.loadJs(bean.callback, errorJson, "null");
            return;
        }
        // No success callback is sent on this path, only errors.
        adapterService.setFrame(bean.data.mapId, rect);
    }

    /**
     * Each edge is parsed as a double and truncated toward zero, so "12.9" gives 12 and "-3.7"
     * gives -3. A value failing StringUtils.isNumber leaves that edge at 0.
     */
    public Rect getRect(String left, String right, String top, String bottom) {
        Rect rect = new Rect();
        if (StringUtils.isNumber(left)) rect.left = (int) Double.parseDouble(left);
        if (StringUtils.isNumber(right)) rect.right = (int) Double.parseDouble(right);
        if (StringUtils.isNumber(top)) rect.top = (int) Double.parseDouble(top);
        if (StringUtils.isNumber(bottom)) rect.bottom = (int) Double.parseDouble(bottom);
        return rect;
    }

    @Override
    public void operateMapContext(@Nullable String data, @Nullable BaseWebView webView, @Nullable MapViewAdapterService adapterService) {
        JsOperateMapBean bean = gson.fromJson(data, JsOperateMapBean.class);
        // The operation type is required because it selects what the helper does.
        if (bean.data == null || bean.data.operationType == null) {
            String errorJson = BaseApiManager.getErrorJson(1, "data不能为空");
            webView.loadJs(bean.callback, errorJson, "null");
            return;
        }
        // The mapId must be non-empty and must already have an entry in the adapter's map view
        // list.
        if (TextUtils.isEmpty(bean.data.mapId) || adapterService.getMapViewList().get(bean.data.mapId) == null) {
            String errorJson = BaseApiManager.getErrorJson(1, "mapId为空或者mapId对应的数据为空");
            webView.loadJs(bean.callback, errorJson, "null");
            return;
        }
        // The cast needs the concrete MapViewAdapterServiceImpl; any other adapter type throws
        // ClassCastException. A new helper is built for each call.
        JsMapContextHelper helper = new JsMapContextHelper(webView, (MapViewAdapterServiceImpl) adapterService);
        helper.go(bean.data, bean.data.operationType, bean.callback);
    }

    @Override
    public void setMapContextState(String data, MapViewAdapterService adapterService) {
        JsMapContextStateBean bean = gson.fromJson(data, JsMapContextStateBean.class);
        // Gson returns null for empty input. Such input, or a missing coordinate, returns quietly
        // with no error callback.
        if (bean == null || TextUtils.isEmpty(bean.latitude) || TextUtils.isEmpty(bean.longitude)) return;
        adapterService.setData(bean);
    }
}
