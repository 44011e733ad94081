/*
 * Turns a JSON string into a JSONObject kept in a public field and hands it out through getObj,
 * which gives a new empty object instead of null when nothing has been parsed.
 */
package com.tencent.core.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser {
    public JSONObject jsonObject;

    /**
     * Null, empty or malformed input leaves jsonObject as it was, so a result from an earlier
     * successful parse is kept.
     */
    public void parser(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getObj() {
        return jsonObject != null ? jsonObject : new JSONObject();
    }

    public enum Code {
        SUCCESS, ERROR, EMPTY,
    }
}
