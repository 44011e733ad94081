/*
 * Turns an OkHttp header set into a JSON object string, giving "{}" for null headers.
 */
package com.tencent.core.util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONObject;

public class HttpUtils {

    public String getHeader (Headers headers) {
        if (headers == null) {
            return "{}";
        }
        Map<String, String> map = new HashMap<>();
        if (headers.names() != null) {
            for (String key : headers.names()) {
                // For a repeated header name, headers.get returns the last value, so only one
                // value per name is kept.
                map.put(key, headers.get(key));
            }
        }
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }
}
