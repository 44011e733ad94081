/*
 * Callback interface that receives a WifiInfo object through one method.
 */
package com.tencent.core.listener;

import android.net.wifi.WifiInfo;

/**
 * wifi信息监听
 */
public interface WifiInfoListener {

    void wifiInfo(WifiInfo WifiInfo);
}
