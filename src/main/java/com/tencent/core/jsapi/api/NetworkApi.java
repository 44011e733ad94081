/*
 * Bridges page JavaScript to download, upload and plain request tasks. Each create call
 * (downloadFile, uploadFile, request) builds a helper from the JSON, starts it, stores it in one
 * of three maps under the helper's getMd5() value and returns that key as a taskId JSON string.
 * Control calls (abort and the header and progress listener switches) go through executeMethod,
 * which picks the map by data.type and the helper by data.identifier, and sends lookup errors to
 * the page's callback. A task must therefore be created before it can be controlled, and the
 * identifier sent back must be the returned taskId. onDestroy aborts every stored helper.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsRequestBean;
import com.tencent.core.helper.JsDownLoadHelper;
import com.tencent.core.helper.JsNetWorkHelper;
import com.tencent.core.helper.JsRequestHelper;
import com.tencent.core.helper.JsUpLoadHelper;
import com.tencent.core.jsapi.JsApiManager;

import java.util.HashMap;
import java.util.Map;

public class NetworkApi extends UiApi{
    /**
     * The three maps are keyed by each helper's getMd5() value. Entries are added on creation and
     * never removed here, so a new helper with an existing key replaces the old one.
     */
    private Map<String, JsDownLoadHelper> downLoadMap = new HashMap<>();
    private Map<String, JsUpLoadHelper> upLoadMap = new HashMap<>();
    private Map<String ,JsRequestHelper> requestMap = new HashMap<>();
    public NetworkApi(BaseActivity activity, BaseWebView baseWebView) {
        super(activity, baseWebView);
    }
    /**
     * Returns the request's callback name once a helper is found and the action is dispatched.
     * Returns "" when the JSON fails checkedJson, data.type is not one of the three task types,
     * the lookup fails or name is empty.
     */
    private String executeMethod(final String json, final String name){
        JsNetWorkHelper netWorkHelper = null;
        if (JsApiManager.checkedJson(json)){
            JsRequestBean mBean = gson.fromJson(json,JsRequestBean.class);
            // Missing data is replaced with an empty DataBean so the type checks below do not
            // throw. With a null type no branch matches, netWorkHelper stays null, and "" is
            // returned.
            if (mBean.data == null) {
                mBean.data = new JsRequestBean.DataBean();
            }
            if ("downloadTask".equals(mBean.data.type)){
                netWorkHelper = getDownLoadHelper(mBean.callback,mBean.data.identifier,mBean.data.type  );
            }else if ("uploadTask".equals(mBean.data.type)){
                netWorkHelper = getUpLoadHelper(mBean.callback,mBean.data.identifier,mBean.data.type);
            }else if ("requestTask".equals(mBean.data.type)){
                netWorkHelper = getRequestHelper(mBean.callback,mBean.data.identifier,mBean.data.type);
            }

            // A failed getter has already reported its error to the callback, so returning "" here
            // sends nothing more. A name the switch does not list still returns the callback
            // without acting.
            if (netWorkHelper == null || TextUtils.isEmpty(name)) return "";
            switch (name){
                case "abort":
                    netWorkHelper.abort(mBean.data.identifier);
                    break;
                case "onHeadersReceived":
                    netWorkHelper.onHeadersReceived(mBean.callback);
                    break;
                case "onProgressUpdate":
                    netWorkHelper.onProgressUpdate(mBean.callback);
                    break;
                case "offHeadersReceived":
                    netWorkHelper.offHeadersReceived();
                    break;
                case "offProgressUpdate":
                    netWorkHelper.offProgressUpdate();
                    break;
            }
            return mBean.callback;
        }
        return "";
    }

    /**
     * Checks run in this order: empty map (code 7), empty identifier or type (code 2), then no
     * entry for the identifier (code 5). Each failure passes the error JSON as the second loadJs
     * argument with "null" as the third and returns null.
     */
    private JsDownLoadHelper getDownLoadHelper(String callback,String identifier,String type){
        if (downLoadMap.isEmpty()){
            webView.loadJs(callback, BaseApiManager.getErrorJson(7,"请先创建下载任务"),"null"); return null;
        }
        if (TextUtils.isEmpty(identifier)){
            webView.loadJs(callback, BaseApiManager.getErrorJson(2,"identifier为空"),"null"); return null;
        }
        if (TextUtils.isEmpty(type)){
            webView.loadJs(callback, BaseApiManager.getErrorJson(2,"type为空"),"null"); return null;
        }
        JsDownLoadHelper netWorkHelper = downLoadMap.get(identifier);
        if (netWorkHelper == null){
            webView.loadJs(callback, BaseApiManager.getErrorJson(5,"找不到identifier对应的下载"),"null"); return null;
        }
        return netWorkHelper;
    }

    /**
     * Same checks in the same order as getDownLoadHelper, against upLoadMap.
     */
    private JsUpLoadHelper getUpLoadHelper(String callback, String identifier, String type){
        if (upLoadMap.isEmpty()){
            webView.loadJs(callback, BaseApiManager.getErrorJson(7,"请先创建上传任务"),"null"); return null;
        }
        if (TextUtils.isEmpty(identifier)){
            webView.loadJs(callback, BaseApiManager.getErrorJson(2,"identifier为空"),"null"); return null;
        }
        if (TextUtils.isEmpty(type)){
            webView.loadJs(callback, BaseApiManager.getErrorJson(2,"type为空"),"null"); return null;
        }
        JsUpLoadHelper netWorkHelper = upLoadMap.get(identifier);
        if (netWorkHelper == null){
            webView.loadJs(callback, BaseApiManager.getErrorJson(5,"找不到identifier对应的上传"),"null"); return null;
        }
        return netWorkHelper;
    }

    /**
     * Same checks in the same order as getDownLoadHelper, against requestMap.
     */
    private JsRequestHelper getRequestHelper(String callback,String identifier,String type){
        if (requestMap.isEmpty()){
            webView.loadJs(callback, BaseApiManager.getErrorJson(7,"请先创建请求任务"),"null"); return null;
        }
        if (TextUtils.isEmpty(identifier)){
            webView.loadJs(callback, BaseApiManager.getErrorJson(2,"identifier为空"),"null"); return null;
        }
        if (TextUtils.isEmpty(type)){
            webView.loadJs(callback, BaseApiManager.getErrorJson(2,"type为空"),"null"); return null;
        }
        JsRequestHelper netWorkHelper = requestMap.get(identifier);
        if (netWorkHelper == null){
            webView.loadJs(callback, BaseApiManager.getErrorJson(5,"找不到identifier对应的请求"),"null"); return null;
        }
        return netWorkHelper;
    }

    /**
     * For example, identifier abc gives {"taskId":"abc"}. A null or empty identifier gives ""
     * rather than a JSON object.
     */
    private String getTaskId(final String identifier){
        if (TextUtils.isEmpty(identifier)) return "";
        //应该是一个json对象
        return "{\"taskId\":\"" + identifier + "\"}";
    }

    @JavascriptInterface
    public void abort(final String json){
        if (JsApiManager.checkedJson(json)){
            // The success result goes to whatever callback executeMethod returned, which is ""
            // when parsing or lookup failed.
            String callback = executeMethod(json,"abort");
            webView.loadJs(callback,"null","{\"success\":true}");
        }
    }

    @JavascriptInterface
    public String downloadFile(final String json){
        if (JsApiManager.checkedJson(json)){
            // The helper is started before it is stored, and the key comes from getMd5() after the
            // start. The page must send that same key back as identifier to control the task.
            JsDownLoadHelper jsDownLoadHelper = new JsDownLoadHelper(webView,gson,json);
            jsDownLoadHelper.requestDownloadFile();
            downLoadMap.put(jsDownLoadHelper.getMd5(),jsDownLoadHelper);
            LogUtils.d(jsDownLoadHelper.getMd5());
            return getTaskId(jsDownLoadHelper.getMd5());
        }
        // JSON that fails checkedJson yields "" through getTaskId, and no helper is created.
        return getTaskId("");
    }

    @JavascriptInterface
    public void offHeadersReceived(final String json){
        // The return value of executeMethod is dropped, so the page learns of failures only
        // through the error sent to its callback.
        executeMethod(json,"offHeadersReceived");
    }

    @JavascriptInterface
    public void offProgressUpdate(final String json){
        executeMethod(json,"offProgressUpdate");
    }

    @JavascriptInterface
    public void onHeadersReceived(final String json){
        executeMethod(json,"onHeadersReceived");
    }

    @JavascriptInterface
    public void onProgressUpdate(final String json){
        executeMethod(json,"onProgressUpdate");
    }

    @JavascriptInterface
    public String request(final String json){
        if (JsApiManager.checkedJson(json)){
            JsRequestHelper jsRequestHelper = new JsRequestHelper(webView,gson,json);
            // A request with an empty URL is neither started nor stored, and the page gets "".
            if (TextUtils.isEmpty(jsRequestHelper.getUrl())) return getTaskId("");
            jsRequestHelper.request();
            requestMap.put(jsRequestHelper.getMd5(),jsRequestHelper);
            LogUtils.d(jsRequestHelper.getMd5());
            return getTaskId(jsRequestHelper.getMd5());
        }
        return getTaskId("");
    }

    @JavascriptInterface
    public String uploadFile(final String json){
        if (JsApiManager.checkedJson(json)){
            JsUpLoadHelper jsUpLoadHelper = new JsUpLoadHelper(webView,gson,json);
            // Follows the same start, store and return order as downloadFile, with upLoadMap.
            jsUpLoadHelper.requestUpLoadFile();
            upLoadMap.put(jsUpLoadHelper.getMd5(),jsUpLoadHelper);
            LogUtils.d(jsUpLoadHelper.getMd5());
            return getTaskId(jsUpLoadHelper.getMd5());
        }
        return getTaskId("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each helper's abort receives its own md5 key, the same key it is stored under, and null
        // values are skipped. The maps are not cleared afterwards.
        for (JsRequestHelper jsRequestHelper : requestMap.values()){
            if (jsRequestHelper == null) continue;
            jsRequestHelper.abort(jsRequestHelper.getMd5());
        }
        for (JsDownLoadHelper jsRequestHelper : downLoadMap.values()){
            if (jsRequestHelper == null) continue;
            jsRequestHelper.abort(jsRequestHelper.getMd5());
        }
        for (JsUpLoadHelper jsRequestHelper : upLoadMap.values()){
            if (jsRequestHelper == null) continue;
            jsRequestHelper.abort(jsRequestHelper.getMd5());
        }
    }
}
