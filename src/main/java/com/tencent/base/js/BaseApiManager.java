/*
 * Static helpers that read and build small JSON strings. getCallback pulls the callback field out
 * of an incoming request, and the getResJson and getErrorJson methods build reply objects with
 * Gson's JsonObject. No state is shared; the constants give a fixed success reply and a set of
 * numeric codes.
 */
package com.tencent.base.js;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiManager {
    public static final String SUCCESS_JSON = "{\"success\":true}";
    public static final String NULL = "null";

    public static final int ERROR = -1;
    public static final int ERROR1 = 1;
    public static final int ERROR2 = 2;
    public static final int ERROR3 = 3;
    public static final int ERROR4 = 4;
    public static final int ERROR5 = 5;
    public static final int ERROR6 = 6;
    public static final int ERROR7 = 7;
    public static final int ERROR8 = 8;
    public static final int ERROR9 = 9;
    public static final int ERROR10 = 10;
    public static final int ERROR11 = 11;

    /**
     * Returns the request's callback field, or an empty string when the data isn't a JSON object
     * or has no such field; a parse failure is only printed, not thrown.
     */
    public static String getCallback(String data) {
        String callback = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            callback = jsonObject.optString("callback", "");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return callback;
    }

    /**
     * An empty or null key adds nothing, so the result is then just {}.
     */
    public static String getResJson(String key, String value) {
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(key)) {
            jsonObject.addProperty(key, value);
        }
        return jsonObject.toString();
    }

    /**
     * Each pair is checked on its own, so a blank first key still lets the second pair through; if
     * both keys are equal, the second value replaces the first.
     */
    public static String getResJson(String key, String value, String key2, String value2) {
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(key)) {
            jsonObject.addProperty(key, value);
        }
        if (!TextUtils.isEmpty(key2)) {
            jsonObject.addProperty(key2, value2);
        }
        return jsonObject.toString();
    }

    /**
     * Code 0 is turned into -1 so an error reply never carries the success-looking code 0. The
     * message is escaped as a JSON string.
     */
    public static String getErrorJson(int code, String msg) {
        if (code == 0) {
            code = -1;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("msg", msg);
        return jsonObject.toString();
    }
}
