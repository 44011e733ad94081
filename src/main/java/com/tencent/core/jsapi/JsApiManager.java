/*
 * Adds callback bookkeeping to BaseApiManager. getCallback pushes a request's callback name into a
 * FIFO queue keyed by an API name such as the constants below, and getMapCallBack pops the oldest
 * name for that key. checkedJson tests raw request text and shows a toast when it is empty or not
 * a JSON object.
 */
package com.tencent.core.jsapi;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.UIUtils;
import com.tencent.core.bean.jsbean.JsCallbackBean;
import com.tencent.core.util.ApplicationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiManager extends BaseApiManager {

    public static final String TAKEPHOTO = "takePhoto";
    public static final String STARTRECORD = "startRecord";
    public static final String SCANCODE = "scanCode";

    //按接口名缓存的回调队列
    public static final Map<String, LinkedBlockingQueue<String>> HASH_MAP = new HashMap<>();

    /**
     * 校验json是否合法
     */
    public static boolean checkedJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                // The object is built only to test parsing. Text whose top level is an array or a
                // plain value also fails.
                JSONObject jsonObject = new JSONObject(json);
                return true;
            } catch (JSONException e) {
                UIUtils.showToast(ApplicationUtils.getContext(), "json格式有误");
                return false;
            }
        } else {
            UIUtils.showToast(ApplicationUtils.getContext(), "json为空");
            return false;
        }

    }

    /**
     * 解析json中的callback, 不为空时按value加入回调队列
     */
    public static String getCallback(String value, String json) {
        // Gson returns null for null or empty text, so nothing is queued and null is returned.
        JsCallbackBean jsCallbackBean = new Gson().fromJson(json, JsCallbackBean.class);
        String callback = jsCallbackBean == null ? null : jsCallbackBean.callback;
        if (!TextUtils.isEmpty(callback) && !TextUtils.isEmpty(json)) {
            try {
                if (HASH_MAP.get(value) == null) {
                    LinkedBlockingQueue<String> json1 = new LinkedBlockingQueue<>();
                    // The queue is unbounded, so put never waits and the InterruptedException
                    // catch only satisfies its signature.
                    json1.put(callback);
                    HASH_MAP.put(value, json1);
                } else {
                    LinkedBlockingQueue<String> stringLinkedBlockingQueue = HASH_MAP.get(value);
                    stringLinkedBlockingQueue.put(callback);
                    HASH_MAP.put(value, stringLinkedBlockingQueue);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return callback;
    }

    public static String getMapCallBack(String startRecord) {
        LinkedBlockingQueue<String> callBackLinkedQueue = HASH_MAP.get(startRecord);
        // Checking for an empty queue first keeps take from blocking the caller when nothing is
        // queued.
        if (callBackLinkedQueue == null || callBackLinkedQueue.isEmpty()){
            return "";
        }
        try {
            return callBackLinkedQueue.take();
        } catch (InterruptedException e) {
            return "";
        }
    }
}
