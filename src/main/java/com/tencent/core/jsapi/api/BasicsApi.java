/*
 * Exposes basic capabilities to page script: Base64 and byte-array conversion, timers, launch
 * options, system information, and listeners for app and page show, hide and unload. Most bridge
 * methods check the incoming JSON with JsApiManager.checkedJson, then reply through
 * webView.loadJs(callback, error, result), passing the string "null" in the unused slot. Timers
 * live in runnables under random ids and are posted on the WeDa main handler. Page-event callbacks
 * are only stored by their bridge methods and are fired from the onPause, onResume and onDestroy
 * hooks.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.FolderUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsArrayBufferToBase64Bean;
import com.tencent.core.bean.jsbean.JsBase64ToArrayBufferBean;
import com.tencent.core.bean.jsbean.JsClearTimerBean;
import com.tencent.core.bean.jsbean.JsTimerBean;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.listener.AppForegroundListener;
import com.tencent.core.manager.AppForegroundManager;
import com.tencent.core.util.JsJsonUtils;
import com.tencent.core.weda.WeDa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * 基础能力
 */
public class BasicsApi extends BaseJsApi {
    /**
     * Callback names captured by onAppShow and onAppHide and read by their listeners each time
     * they fire.
     */
    private String onAppShowCallback;
    private String onAppHideCallback;

    /**
     * Last timer id drawn by setInterval or setTimeout; both share it and read it only right after
     * setting it.
     */
    private int delayNumber;
    /**
     * Kept so the same instance can later be passed to removeListener.
     */
    private AppForegroundListener onAppShowListener;
    private AppForegroundListener onAppHideListener;

    /**
     * Callback names stored by onPageHide, onPageShow and onPageUnload; null until those are
     * called.
     */
    private String onPageHidenCallback;
    private String onPageShowCallback;
    private String onPageUnloadCallback;
    /**
     * Timer id to posted runnable. It is written from bridge calls and read by runnables on the
     * main thread, which is why it is a concurrent map.
     */
    private Map<Integer, Runnable> runnables = new ConcurrentHashMap<>();

    public BasicsApi(BaseActivity baseActivity, BaseWebView webView) {
        super(baseActivity, webView);
    }

    private String timerResult(Integer time, Object rest) {
        JsonObject result = new JsonObject();
        // Both values are sent as strings: id 42 with rest null gives
        // {"number":"42","rest":"null"}.
        result.addProperty("number", String.valueOf(time));
        result.addProperty("rest", String.valueOf(rest));
        return this.gson.toJson(result);
    }


    /**
     * ArrayBuffer转Base64
     * @param method json
     * @return String
     */
    @JavascriptInterface
    public String arrayBufferToBase64(String method) {
        if (JsApiManager.checkedJson(method)) {
            JsArrayBufferToBase64Bean jsArrayBufferToBase64Bean = gson.fromJson(method, JsArrayBufferToBase64Bean.class);
            // Gson maps the JSON number array to boxed Bytes, each unboxed into tmp_base64 below.
            List<Byte> arrayBuffer = jsArrayBufferToBase64Bean.data.arrayBuffer;

            if (arrayBuffer == null) {
                // Error code 4 goes in the error slot; the sync return is "" on any failure or a
                // failed check.
                webView.loadJs(jsArrayBufferToBase64Bean.callback, BaseApiManager.getErrorJson(4, "arrayBuffer参数为空"), "null");
                return "";
            }
            try {
                byte[] tmp_base64 = new byte[arrayBuffer.size()];
                for (int i = 0; i < arrayBuffer.size(); i++) {
                    tmp_base64[i] = arrayBuffer.get(i);
                }
                // NO_WRAP keeps the text on one line, so it stays valid inside the JSON string below.
                String Base64 = android.util.Base64.encodeToString(tmp_base64, android.util.Base64.NO_WRAP);
                LogUtils.d(Base64);
                // The same string goes to the callback as {"Base64": ...} and back as the sync
                // return; bytes [72, 105] encode to "SGk=".
                webView.loadJs(jsArrayBufferToBase64Bean.callback, "null", "{\"Base64\":\"" + Base64 + "\"}");
                return Base64;
            } catch (Exception e) {
                webView.loadJs(jsArrayBufferToBase64Bean.callback, BaseApiManager.getErrorJson(4, e.getMessage()), "null");
                return "";
            }
        }
        return "";
    }

    /**
     * base64转ArrayBuffer
     * @param method method
     * @return String
     */
    @JavascriptInterface
    public String base64ToArrayBuffer(String method) {
        if (JsApiManager.checkedJson(method)) {
            JsBase64ToArrayBufferBean base64ToArrayBufferBean = gson.fromJson(method, JsBase64ToArrayBufferBean.class);
            if (TextUtils.isEmpty(base64ToArrayBufferBean.data.base64)) {
                webView.loadJs(base64ToArrayBufferBean.callback, BaseApiManager.getErrorJson(4, "base64参数为空"), "null");
                return "";
            }
            try {
                // Flag 0 is Base64.DEFAULT; invalid input throws IllegalArgumentException, which
                // the catch turns into error code 4.
                byte[] bytes = Base64.decode(base64ToArrayBufferBean.data.base64, 0);
                JsBase64ToArrayBufferBean.ArrayBufferBean arrayBufferBean = new JsBase64ToArrayBufferBean.ArrayBufferBean();
                ArrayList<Integer> arrayBuffer = new ArrayList<>();
                for (byte aByte : bytes) {
                    // Bytes are signed, so 0xFF comes out as -1; "SGk=" gives [72, 105].
                    arrayBuffer.add((int) aByte);
                }
                arrayBufferBean.arrayBuffer = arrayBuffer;

                String toJson = gson.toJson(arrayBufferBean);
                LogUtils.d(Arrays.toString(bytes));
                webView.loadJs(base64ToArrayBufferBean.callback, "null", toJson);
                // The sync return uses Arrays.toString form, such as "[72, 105]", not the JSON
                // sent to the callback.
                return Arrays.toString(bytes);
            } catch (Exception e) {
                webView.loadJs(base64ToArrayBufferBean.callback, BaseApiManager.getErrorJson(4, e.getMessage()), "null");
                return "";
            }
        }
        return "";
    }

    /**
     * 定时器
     * @param method json
     */
    @JavascriptInterface
    public void clearInterval(String method) {
        if (JsApiManager.checkedJson(method)) {
            JsClearTimerBean jsTimerBean = this.gson.fromJson(method, JsClearTimerBean.class);
            // timeoutID must be a decimal integer string; an unknown id finds no runnable and
            // still gets a success reply.
            Runnable runnable = runnables.get(Integer.parseInt(jsTimerBean.data.timeoutID));
            if (runnable != null) {
                // Removing the one posted instance is enough for intervals too, because their run
                // re-posts the same object. Both clear methods use the same map, so either one can
                // cancel either kind of timer.
                WeDa.getInstance().getMainHandler().removeCallbacks(runnable);
            }
            this.webView.loadJs(jsTimerBean.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 定时器
     * @param method json
     */
    @JavascriptInterface
    public void clearTimeout(String method) {
        if (JsApiManager.checkedJson(method)) {
            JsClearTimerBean jsTimerBean = this.gson.fromJson(method, JsClearTimerBean.class);
            Runnable runnable = runnables.get(Integer.parseInt(jsTimerBean.data.timeoutID));
            if (runnable != null) {
                WeDa.getInstance().getMainHandler().removeCallbacks(runnable);
            }
            this.webView.loadJs(jsTimerBean.callback, "null", "{\"success\":true}");
        }
    }

    @JavascriptInterface
    public String getLaunchOptionsSync(String method) {
        String launchOptions = "";
        if (JsApiManager.checkedJson(method)) {
            String callback = BaseApiManager.getCallback(method);
            try {
                // On a JSONException launchOptions stays "", so the sync return is empty while the
                // callback gets error -1.
                launchOptions = JsJsonUtils.getLaunchOptionsSync();
                this.webView.loadJs(callback, "null", launchOptions);
            } catch (JSONException e) {
                e.printStackTrace();
                this.webView.loadJs(callback, BaseApiManager.getErrorJson(-1, e.getMessage()), "null");
            }
        }
        return launchOptions;
    }

    /**
     * 获取系统信息
     * @param method getSystemInfo
     */
    @JavascriptInterface
    public void getSystemInfo(String method) {
        // Computed before the check, but delivered through the callback only when the check
        // passes.
        String systemInfo = JsJsonUtils.getSystemInfo(this.activity);
        if (JsApiManager.checkedJson(method)) {
            String callbackSuccess = BaseApiManager.getCallback(method);
            this.webView.loadJs(callbackSuccess, "null", systemInfo);
        }
    }

    /**
     * 同步获取系统信息
     * @return 系统信息
     */
    @JavascriptInterface
    public String getSystemInfoSync() {
        // Takes no arguments; the overload below takes a String, ignores it and returns the same
        // JSON.
        return JsJsonUtils.getSystemInfo(this.activity);
    }

    /**
     * 获取当前的userDataPath
     * @param method getUserDataPath
     */
    @JavascriptInterface
    public String getUserDataPath(String method) {
        JsonObject jsonObject = new JsonObject();
        // Ignores its argument and answers only by return value, never through a callback.
        jsonObject.addProperty("path", FolderUtils.getWXAPIFileFolder(activity));
        return this.gson.toJson(jsonObject);
    }

    @JavascriptInterface
    public String getSystemInfoSync(String method) {
        return JsJsonUtils.getSystemInfo(this.activity);
    }

    /**
     * 停止监听小程序隐藏事件
     * @param method String
     */
    @JavascriptInterface
    public void offAppHide(String method) {
        if (JsApiManager.checkedJson(method)) {
            AppForegroundManager.getInstance().removeListener(onAppHideListener);
            // Here success is the string "true", while the timer and page replies use boolean
            // true.
            this.webView.loadJs(BaseApiManager.getCallback(method), "null", "{ \"success\":\"true\"}");
        }
    }

    /**
     * 停止监听小程序显示事件
     * @param method String
     */
    @JavascriptInterface
    public void offAppShow(String method) {
        if (JsApiManager.checkedJson(method)) {
            AppForegroundManager.getInstance().removeListener(onAppShowListener);
            this.webView.loadJs(BaseApiManager.getCallback(method), "null", "{ \"success\":\"true\"}");
        }
    }

    /**
     * 启动监听小程序隐藏事件
     * @param method String
     */
    @JavascriptInterface
    public void onAppHide(String method) {
        if (JsApiManager.checkedJson(method)) {
            onAppHideCallback = BaseApiManager.getCallback(method);
            // A second call replaces the listener, so offAppHide removes the only one.
            AppForegroundManager.getInstance().removeListener(onAppHideListener);
            onAppHideListener = appForeground -> {
                // Only false, meaning the app went to the background, triggers the callback, and
                // the latest stored callback name is read at that moment.
                if (!appForeground) {
                    webView.loadJs(onAppHideCallback, "null", "{ \"success\":\"true\"}");
                }
            };
            AppForegroundManager.getInstance().addListener(onAppHideListener);
        }
    }

    /**
     * 启动监听小程序显示事件
     * @param method String
     */
    @JavascriptInterface
    public void onAppShow(String method) {
        if (JsApiManager.checkedJson(method)) {
            this.onAppShowCallback = BaseApiManager.getCallback(method);
            // Removing the old listener first keeps a single registration, as in onAppHide.
            AppForegroundManager.getInstance().removeListener(onAppShowListener);
            onAppShowListener = appForeground -> {
                if (appForeground) {
                    webView.loadJs(onAppShowCallback, "null", "{ \"success\":\"true\"}");
                }
            };
            AppForegroundManager.getInstance().addListener(onAppShowListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fires the unload callback first, then drops both app listeners and cancels every timer
        // still posted on the main handler.
        this.webView.loadJs(onPageUnloadCallback, "null", "{\"success\":true}");
        AppForegroundManager.getInstance().removeListener(onAppShowListener);
        AppForegroundManager.getInstance().removeListener(onAppHideListener);
        for (Runnable pending : runnables.values()) {
            WeDa.getInstance().getMainHandler().removeCallbacks(pending);
        }
    }

    /**
     * 启动监听页面隐藏事件
     * @param method String
     */
    @JavascriptInterface
    public void onPageHide(String method) {
        if (JsApiManager.checkedJson(method)) {
            // Only stored here; onPause delivers it.
            this.onPageHidenCallback = BaseApiManager.getCallback(method);
        }
    }

    /**
     * 启动监听页面显示事件
     * @param method String
     */
    @JavascriptInterface
    public void onPageShow(String method) {
        if (JsApiManager.checkedJson(method)) {
            // Only stored here; onResume delivers it.
            this.onPageShowCallback = BaseApiManager.getCallback(method);
        }
    }

    /**
     * 启动监听页面卸载事件
     * @param method String
     */
    @JavascriptInterface
    public void onPageUnload(String method) {
        if (JsApiManager.checkedJson(method)) {
            // Only stored here; onDestroy delivers it.
            this.onPageUnloadCallback = BaseApiManager.getCallback(method);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent on each ON_PAUSE with whatever onPageHide last stored.
        this.webView.loadJs(onPageHidenCallback, "null", "{\"success\":true}");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.loadJs(onPageShowCallback, "null", "{\"success\":true}");
    }

    /**
     * 定时器
     * @param method setInterval
     */
    @JavascriptInterface
    synchronized public void setInterval(String method) {
        // synchronized, so concurrent setInterval calls draw their ids and insert them one at a
        // time.
        if (JsApiManager.checkedJson(method)) {


            JsTimerBean jsTimerBean = this.gson.fromJson(method, JsTimerBean.class);
            int delay = 0;
            if (TextUtils.isEmpty(jsTimerBean.data.delay)) {
                this.webView.loadJs(jsTimerBean.callback, BaseApiManager.getErrorJson(2, "delay为空"), "null");
                return;
            } else {
                // delay must be a decimal integer string; zero or a negative value leaves delay at
                // 0, so "-5" fires at once.
                if (Integer.parseInt(jsTimerBean.data.delay) > 0) {
                    delay = Integer.parseInt(jsTimerBean.data.delay);
                }
            }
            delayNumber = StringUtils.getRandom();
            // Redraws until the id is not a key of runnables, so live timers never share an id.
            while (runnables.get(delayNumber) != null) {
                delayNumber = StringUtils.getRandom();
            }

            int finalDaly = delay;


            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(jsTimerBean.callback)) {
                        // The runnable finds its own id by scanning the map for itself, since it
                        // holds only the bean.
                        for (Integer time : runnables.keySet()) {
                            if (runnables.get(time).equals(this)) {
                                webView.loadJs(jsTimerBean.callback, "null", timerResult(time, jsTimerBean.data.rest));
                            }
                        }
                        // Re-posts itself with the same delay, so "500" fires at about 500 ms,
                        // 1000 ms and so on until cancelled. With an empty callback it neither
                        // sends nor re-posts, so it stops after the first delay.
                        WeDa.getInstance().getMainHandler().postDelayed(this, finalDaly);
                    }
                }
            };
            // Stored before posting, so run can always find its own entry.
            runnables.put(delayNumber, runnable);
            WeDa.getInstance().getMainHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * 定时器
     * @param method json
     */
    @JavascriptInterface
    public void setTimeout(String method) {
        if (JsApiManager.checkedJson(method)) {


            JsTimerBean jsTimerBean = this.gson.fromJson(method, JsTimerBean.class);
            int delay = 0;
            if (TextUtils.isEmpty(jsTimerBean.data.delay)) {
                this.webView.loadJs(jsTimerBean.callback, BaseApiManager.getErrorJson(2, "delay为空"), "null");
                return;
            } else {
                if (Integer.parseInt(jsTimerBean.data.delay) > 0) {
                    delay = Integer.parseInt(jsTimerBean.data.delay);
                }
            }
            if (TextUtils.isEmpty(jsTimerBean.data.delay)) {
                this.webView.loadJs(jsTimerBean.callback, BaseApiManager.getErrorJson(2, "delay为空"), "null");
                return;
            }
            delayNumber = StringUtils.getRandom();
            // Drawn from the same map as setInterval's ids, so timeout and interval ids never
            // collide.
            while (runnables.get(delayNumber) != null) {
                delayNumber = StringUtils.getRandom();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Same self-lookup as in setInterval, but with no re-post, so it runs once.
                    for (Integer time : runnables.keySet()) {
                        if (runnables.get(time).equals(this)) {
                            webView.loadJs(jsTimerBean.callback, "null", timerResult(time, jsTimerBean.data.rest));
                        }
                    }
                }
            };
            runnables.put(delayNumber, runnable);
            WeDa.getInstance().getMainHandler().postDelayed(runnable, delay);
        }
    }
}
