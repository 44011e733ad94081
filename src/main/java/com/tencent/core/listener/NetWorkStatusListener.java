package com.tencent.core.listener;

/**
 * wifi网络状态监听
 */
public interface NetWorkStatusListener {

    /**
     * 正在打开wifi
     */
    int WIFI_STATE_ENABLING = 0;

    /**
     * Wi-Fi已启用
     */
    int WIFI_STATE_ENABLED = 1;

    /**
     * 正在关闭wifi
     */
    int WIFI_STATE_DISABLING = 2;

    /**
     * wifi关闭状态
     */
    int WIFI_STATE_DISABLED = 3;

    /**
     * wifi状态未知
     */
    int WIFI_STATE_UNKNOWN = 4;

    /**
     * wifi网络已连接
     */
    int WIFI_STATE_CONNECTED = 5;

    /**
     * wifi网络已关闭
     */
    int WIFI_STATE_CLOSE = 6;

    /**
     * wifi网络状态改变
     */
    int NETWORK_STATE_CHANGED = 7;

    /**
     * 网络变化监听
     */
    void wifiSwitchState(int switchState);
}
