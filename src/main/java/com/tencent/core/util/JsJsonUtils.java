/*
 * Produces values handed to a JavaScript bridge: a stored launch-options string, a Rect built from
 * string coordinates, and a JSON string describing the device, screen, app and connectivity state.
 * The system-info method gathers each field from helper utilities into a string map, so every
 * value in the JSON it emits is a string, such as "true" rather than true.
 */
package com.tencent.core.util;

import android.app.Activity;
import android.graphics.Rect;

import com.tencent.base.util.AppUtils;
import com.tencent.base.util.DeviceUtils;
import com.tencent.base.util.GPSUtils;
import com.tencent.base.util.NetWorkUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsJsonUtils {

    public static String getLaunchOptionsSync() throws JSONException {
        // Returns the saved preference string as is; nothing is parsed here.
        return SharedPreUtils.getStringValue("get_launch_options_sync");
    }

    /**
     * Each side is parsed only if StringUtils.isNumber accepts it; otherwise it keeps the Rect
     * default of 0. For example, ("10", "abc", "5", "40") gives left 10, right 0, top 5, bottom
     * 40.
     */
    public static Rect getRect(String left, String right, String top, String bottom) {
        Rect rect = new Rect();
        if (StringUtils.isNumber(left)) {
            rect.left = Integer.parseInt(left);
        }
        if (StringUtils.isNumber(right)) {
            rect.right = Integer.parseInt(right);
        }
        if (StringUtils.isNumber(top)) {
            rect.top = Integer.parseInt(top);
        }
        if (StringUtils.isNumber(bottom)) {
            rect.bottom = Integer.parseInt(bottom);
        }
        return rect;
    }

    public static String getSystemInfo(Activity activity) {
        Map<String, String> map = new HashMap<>();
        map.put("brand", DeviceUtils.getDeviceBrand());
        map.put("model", DeviceUtils.getDeviceModel());
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("pixelRatio", String.valueOf(ScreenUtils.getScreenDensity()));
        map.put("windowWidth", String.valueOf(ScreenUtils.getScreenWidth(activity)));
        map.put("windowHeight", String.valueOf(ScreenUtils.getWindowHeight(activity)));
        // screenWidth repeats the windowWidth call, so the pair carries the same value.
        map.put("screenWidth", String.valueOf(ScreenUtils.getScreenWidth(activity)));
        map.put("screenHeight", String.valueOf(ScreenUtils.getScreenHeight(activity)));
        // A fixed value, not measured from the window.
        map.put("statusBarHeight", "29");
        map.put("system", "Android");
        map.put("version", AppUtils.getAppVersionName(activity));
        // The app name is read through the application context rather than the passed activity.
        map.put("name", UIUtils.getString(ApplicationUtils.getContext(), R.string.app_name));
        map.put("channel", ApplicationUtils.getChannel());
        map.put("appId", AppUtils.getAppId(activity));
        map.put("bluetoothEnabled", String.valueOf(BluetoothUtils.isOpenBluetooth()));
        map.put("locationEnabled", String.valueOf(GPSUtils.isOpenGPS(activity)));
        map.put("wifiEnabled", String.valueOf(NetWorkUtils.isWifiConnected(activity)));
        map.put("sdk-version", "1.2.3");
        // The title_bar dimension is read in pixels and converted to dp; concatenating with an
        // empty string turns the number into a string.
        map.put("navbarHeight", "" + UIUtils.px2dp(activity, UIUtils.getDimension(activity, R.dimen.title_bar)));

        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

}
