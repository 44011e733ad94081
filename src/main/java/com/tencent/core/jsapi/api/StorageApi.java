/*
 * Bridges a web page's JavaScript to a key-value store kept by SharedPreWebUtils. There are two
 * families of calls. The localStorage-style calls (getItem, setItem, removeItem, clear, key,
 * length) take plain arguments and return at once. The request-style calls take a JSON string
 * holding a callback name and a data object; they answer through webView.loadJs with an error
 * argument first and a result second, while their Sync variants return or act directly. Values
 * read back go through getResultValue. Callbacks registered by onStorage sit in the static
 * JsConstant.onStorageList, and only setItem, removeItem and clear notify them.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.SharedPreWebUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsStorageBean;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.jsapi.JsConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StorageApi extends NetworkApi {

    public StorageApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * 将结果包装为 {"data":...}，不是 JSON 对象或数组的值按字符串返回
     */
    private String getResultValue(String result) {
        String json = null;
        try {
            // nextValue parses only the first value. For example, "[1,2]" gives {"data":[1,2]},
            // while "42" (an Integer) and "hello" are quoted to {"data":"42"} and
            // {"data":"hello"}. An empty string throws, and quote turns it into {"data":""}.
            Object value = new JSONTokener(result).nextValue();
            if (value instanceof JSONArray || value instanceof JSONObject) {
                json = value.toString();
            }
        } catch (JSONException e) {
        }
        if (json == null) {
            return "{\"data\":" + JSONObject.quote(result) + "}";
        } else {
            return "{\"data\":" + json + "}";
        }
    }

    @JavascriptInterface
    public void clear() {
        LogUtils.d("clear");
        SharedPreWebUtils.clear();
        // A null key and value tell every listener that all entries were removed.
        storageChanged(null, null);
    }

    /**
     * Tells the callbacks that onStorage registered of a change made through setItem, removeItem or
     * clear (a null key: all were removed).
     */
    private void storageChanged(String key, String newValue) {
        JsonObject change = new JsonObject();
        change.addProperty("key", key);
        change.addProperty("newValue", newValue);
        for (String callback : JsConstant.onStorageList) {
            // Each listener is called with "null" as the error and the change object as the
            // result.
            webView.loadJs(callback, "null", change.toString());
        }
    }

    @JavascriptInterface
    public void clearStorage(String data) {
        // When checkedJson rejects the input, no callback is invoked at all.
        if (JsApiManager.checkedJson(data)) {
            SharedPreWebUtils.clear();
            String callback = BaseApiManager.getCallback(data);
            // Unlike clear, this path does not notify the onStorage listeners.
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    @JavascriptInterface
    public void clearStorageSync() {
        SharedPreWebUtils.clear();
    }

    @JavascriptInterface
    public String getItem(String key) {
        LogUtils.d("getItem");
        if (!TextUtils.isEmpty(key)) {
            return SharedPreWebUtils.getStringValue(key);
        }
        // An empty or null key skips the lookup.
        return "";
    }

    @JavascriptInterface
    public void getStorage(String data) {
        if (JsApiManager.checkedJson(data)) {
            JsStorageBean bean = gson.fromJson(data, JsStorageBean.class);
            if (TextUtils.isEmpty(bean.data.key)) {
                // An empty key is reported as error code 2 with a "null" result, and nothing is
                // read.
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "key为空"), "null");
                return;
            }
            String value = SharedPreWebUtils.getStringValue(bean.data.key);
            webView.loadJs(bean.callback, "null", getResultValue(value));
        }
    }

    @JavascriptInterface
    public void getStorageInfo(String data) {
        if (JsApiManager.checkedJson(data)) {
            try {
                JSONObject object = new JSONObject();
                JSONArray keys = new JSONArray(SharedPreWebUtils.getKeys());
                object.put("keys", keys);
                // Both sizes are integer-divided into kilobytes, so a 5000-byte preferences file
                // reports 4. limitSize is the free SD card space, not a fixed quota.
                object.put("currentSize", FileUtils.getFileSize(SharedPreWebUtils.getSharePrePath(activity)) / 1024L);
                object.put("limitSize", FileUtils.getSDCardFreeSize() / 1024L);

                webView.loadJs(BaseApiManager.getCallback(data), "null", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public String getStorageInfoSync() {
        try {
            JSONObject object = new JSONObject();
            JSONArray keys = new JSONArray(SharedPreWebUtils.getKeys());
            object.put("keys", keys);
            object.put("currentSize", FileUtils.getFileSize(SharedPreWebUtils.getSharePrePath(activity)) / 1024L);
            object.put("limitSize", FileUtils.getSDCardFreeSize() / 1024L);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty string is returned only when building the JSON failed.
        return "";
    }

    @JavascriptInterface
    public String getStorageSync(String data) {
        // Starting from "" means a rejected request still returns {"data":""} instead of null.
        String result = "";
        if (JsApiManager.checkedJson(data)) {
            JsStorageBean bean = gson.fromJson(data, JsStorageBean.class);
            if (TextUtils.isEmpty(bean.data.key)) {
                LogUtils.d("key为空");
                return getResultValue(result);
            }
            result = SharedPreWebUtils.getStringValue(bean.data.key);
        }
        return getResultValue(result);
    }

    @JavascriptInterface
    public String key(String key) {
        // The argument is a numeric string index. With three stored keys, "3" or "-1" returns "".
        int i = StringUtils.getInteger(key);
        if (i < 0 || i >= SharedPreWebUtils.getLength()) {
            return "";
        }
        return (String) SharedPreWebUtils.getKeys().get(i);
    }

    @JavascriptInterface
    public int length() {
        LogUtils.d("length");
        return SharedPreWebUtils.getLength();
    }

    @JavascriptInterface
    public void onStorage(String callback) {
        LogUtils.d("onStorage：" + callback);
        // Nothing here removes entries, and each call appends one, so registering the same
        // callback twice makes it fire twice per change.
        JsConstant.onStorageList.add(callback);
    }

    @JavascriptInterface
    public void removeItem(String key) {
        LogUtils.d("removeItem");
        if (!TextUtils.isEmpty(key)) {
            SharedPreWebUtils.removeValue(key);
            // The listeners receive the removed key with a null newValue.
            storageChanged(key, null);
        }
    }

    @JavascriptInterface
    public void removeStorage(String data) {
        if (JsApiManager.checkedJson(data)) {
            JsStorageBean bean = gson.fromJson(data, JsStorageBean.class);
            if (TextUtils.isEmpty(bean.data.key)) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "key为空"), "null");
                return;
            }
            SharedPreWebUtils.removeValue(bean.data.key);
            // This removal does not notify the onStorage listeners.
            webView.loadJs(bean.callback, "null", "{\"success\":true}");
        }
    }

    @JavascriptInterface
    public void removeStorageSync(String data) {
        if (JsApiManager.checkedJson(data)) {
            JsStorageBean bean = gson.fromJson(data, JsStorageBean.class);
            // This is the only request-style path that also guards against a missing data object.
            if (bean.data == null || TextUtils.isEmpty(bean.data.key)) {
                LogUtils.d("key为空");
                return;
            }
            SharedPreWebUtils.removeValue(bean.data.key);
        }
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        LogUtils.d("setItem：" + key + "---" + value);
        if (!TextUtils.isEmpty(key)) {
            // Only a non-empty key is stored and announced; otherwise the call does nothing.
            SharedPreWebUtils.put(key, value);
            storageChanged(key, value);
        }
    }

    @JavascriptInterface
    public void setStorage(String data) {
        // This method parses with org.json directly instead of checkedJson and the bean.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String callback = object.optString("callback");
            JSONObject object1 = object.optJSONObject("data");
            String key = object1.optString("key");
            // optString returns "" when "data" is missing, and the text of a nested object or
            // array otherwise. That text is stored as is, so getResultValue can later return it as
            // structured JSON.
            String value = object1.optString("data");
            if (TextUtils.isEmpty(key)) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(2, "key为空"), "null");
                return;
            }
            SharedPreWebUtils.put(key, value);
            // Success is reported without notifying the onStorage listeners.
            webView.loadJs(callback, "null", "{\"success\":true}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setStorageSync(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONObject object1 = object.optJSONObject("data");
            String key = object1.optString("key");
            String value = object1.optString("data");
            // An empty key is ignored silently, with no log or error.
            if (!TextUtils.isEmpty(key)) {
                SharedPreWebUtils.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
