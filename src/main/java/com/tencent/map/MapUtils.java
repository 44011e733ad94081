/*
 * Launches turn-by-turn or route planning in an installed third-party map app for a given
 * destination. getMapList builds the display names of the choices, and jumpMap maps a picked index
 * back through that same list to one of three launch methods. Each launcher checks that its
 * package is installed, then starts an activity with a URI carrying the destination name and
 * coordinates.
 */
package com.tencent.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.base.util.AppUtils;

import java.util.ArrayList;

public class MapUtils {

    /**
     * 腾讯地图路线导航
     */
    public static void tencentMap(Activity activity, String latitude, String longitude, String address) {
        // When the app is absent the method returns without starting anything or reporting back.
        if (AppUtils.isInstalled(activity, "com.tencent.map")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=" + address + "&tocoord=" + latitude + "," + longitude + "&referer=YOUR_TENCENT_MAP_KEY"));
            activity.startActivity(intent);
        }
    }

    /**
     * 百度地图路线导航
     */
    public static void baiduMap(Activity activity, String latitude, String longitude, String address) {
        if (AppUtils.isInstalled(activity, "com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            // Coordinates are declared as gcj02, and src passes this app's id to the Baidu app.
            intent.setData(Uri.parse("baidumap://map/direction?destination=name:" + address + "|latlng:" + latitude + "," + longitude + "&coord_type=gcj02&mode=driving&src=" + AppUtils.getAppId(activity)));
            activity.startActivity(intent);
        }
    }

    /**
     * 高德地图路线规划
     */
    public static void gaodeMap(Activity activity, String latitude, String longitude, String address) {
        if (AppUtils.isInstalled(activity, "com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // Fixing the package means only the Gaode app can receive this intent.
            intent.setPackage("com.autonavi.minimap");
            intent.setData(Uri.parse("amapuri://route/plan/?sourceApplication=weda&dname=" + address + "&dlat=" + latitude + "&dlon=" + longitude + "&dev=0&pkg=" + AppUtils.getAppId(activity)));
            activity.startActivity(intent);
        }
    }

    public static ArrayList<String> getMapList(Context context) {
        ArrayList<String> mapList = new ArrayList<>();
        // Tencent is added without an install check, so it is always index 0; Baidu then Gaode
        // follow only when installed.
        mapList.add("腾讯地图");
        if (AppUtils.isInstalled(context, "com.baidu.BaiduMap")) {
            mapList.add("百度地图");
        }
        if (AppUtils.isInstalled(context, "com.autonavi.minimap")) {
            mapList.add("高德地图");
        }
        return mapList;
    }

    public static void jumpMap(Activity activity, int which, String latitude, String longitude, String address) {
        // The index is resolved against a freshly rebuilt list, so it must come from getMapList;
        // with only Gaode installed the list is [Tencent, Gaode], and which=1 opens Gaode.
        switch (MapUtils.getMapList(activity).get(which)) {
            case "腾讯地图":
                MapUtils.tencentMap(activity, latitude, longitude, address);
                break;
            case "百度地图":
                MapUtils.baiduMap(activity, latitude, longitude, address);
                break;
            case "高德地图":
                MapUtils.gaodeMap(activity, latitude, longitude, address);
                break;
        }
    }
}
