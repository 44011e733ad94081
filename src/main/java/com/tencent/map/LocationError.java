/*
 * Error JSON strings for location failures with codes 1 to 3, built once when the class loads.
 */
package com.tencent.map;

import com.tencent.base.js.BaseApiManager;

public class LocationError {
    public static final String ERROR_1 = BaseApiManager.getErrorJson(1, "定位服务未打开");
    public static final String ERROR_2 = BaseApiManager.getErrorJson(2, "定位权限被拒");
    public static final String ERROR_3 = BaseApiManager.getErrorJson(3, "后台定位权限被拒");
}
