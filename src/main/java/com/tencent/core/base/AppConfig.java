/*
 * Static app-wide flags; isDebug copies LogUtils' debug state once, when this class is first
 * loaded.
 */
package com.tencent.core.base;

import com.tencent.base.util.LogUtils;

public class AppConfig {

    /**
     * h5的wedaH5bid
     */
    public static final String TMF_H5_BID = "main";

    public static boolean isSDK = false;

    public static boolean isDebug = LogUtils.isIsDebug();
}
