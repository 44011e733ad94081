/*
 * Turns Wi-Fi and connectivity broadcasts into integer state codes for a set of registered
 * listeners. onReceive hands each intent to a dispatch loop, which runs three handlers in turn for
 * every status listener. Each handler checks the intent action and ignores other actions, so one
 * broadcast yields at most one code per listener. The optional info listener gets the current
 * WifiInfo from inside the connection handler. Register the receiver with the filter from
 * getIntentFilter so that the handled actions arrive.
 */
package com.tencent.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.base.util.LogUtils;
import com.tencent.core.listener.NetWorkStatusListener;
import com.tencent.core.listener.WifiInfoListener;
import com.tencent.core.util.ApplicationUtils;

import java.util.ArrayList;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * Observers of state codes. Add and remove use equals, so the list holds no duplicates, and
     * dispatch visits the entries in the order they were added.
     */
    private ArrayList<NetWorkStatusListener> statusListenersList = new ArrayList<>();
    /**
     * At most one is held. Each setWifiInfoListener call replaces it, and it is notified only when
     * the network state becomes CONNECTED.
     */
    private WifiInfoListener infoListener;
    /**
     * Scan-result broadcasts match this filter but none of the handlers' action checks, so they
     * reach no listener.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }
    public void setWifiInfoListener(WifiInfoListener infoListener){
        this.infoListener=infoListener;
    }
    public void addWifiStatusListener(NetWorkStatusListener statusListener) {
        if (!statusListenersList.contains(statusListener))
            statusListenersList.add(statusListener);
    }

    public void removeWifiStatusListener(NetWorkStatusListener statusListener) {
        if (statusListenersList.contains(statusListener))
            statusListenersList.remove(statusListener);
    }
    /**
     * 把广播分发给所有观察者
     * @param intent
     */
    private void registerWifiStatusListener(Intent intent){
            // The connection handler runs once per status listener. With two status listeners the
            // info listener gets the same WifiInfo twice per broadcast, and with none registered
            // it gets nothing.
            for (int i = 0; i < statusListenersList.size(); i++) {
                NetWorkStatusListener myWifiStatusListener = statusListenersList.get(i);
                wifiOpenStatus(intent, myWifiStatusListener);
                wifiIsConnected(intent, myWifiStatusListener);
                wifiOrGprsStatus(intent, myWifiStatusListener);
            }
    }
    /**
     * Wifi是否连接上
     *
     * @param intent
     */
    private void wifiIsConnected(Intent intent, NetWorkStatusListener myWifiStatusListener) {
        // Only DISCONNECTED (code 6) and CONNECTED (code 5) are reported. Intermediate states such
        // as CONNECTING match neither branch and produce no callback.
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (parcelableExtra.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                myWifiStatusListener.wifiSwitchState(6);
                LogUtils.d("wifi断开");
            } else if (parcelableExtra.getState().equals(NetworkInfo.State.CONNECTED)) {

                // The WifiInfo is read from WifiManager when the callback runs, not from the
                // intent.
                WifiManager wifiManager = (WifiManager) ApplicationUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                myWifiStatusListener.wifiSwitchState(5);
                if(infoListener!=null){
                    infoListener.wifiInfo(wifiInfo);
                }
                LogUtils.d("wifi链接上了：" + wifiInfo.getMacAddress());
            }
        }
    }


    /**
     * Wifi的打开与关闭
     *
     * @param intent
     * @param myWifiStatusListener
     */
    private void wifiOpenStatus(Intent intent, NetWorkStatusListener myWifiStatusListener) {
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra defaults to DISABLED and is reported as code 3. The codes are 0
            // enabling, 1 enabled, 2 disabling, 3 disabled and 4 unknown.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            switch (wifistate) {
                case WifiManager.WIFI_STATE_DISABLING:
                    myWifiStatusListener.wifiSwitchState(2);
                    LogUtils.d("wifi正在关闭");
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    myWifiStatusListener.wifiSwitchState(3);
                    LogUtils.d("wifi已经关闭");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    myWifiStatusListener.wifiSwitchState(0);
                    LogUtils.d("wifi正在打开");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    myWifiStatusListener.wifiSwitchState(1);
                    LogUtils.d("wifi已经打开");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    myWifiStatusListener.wifiSwitchState(4);
                    LogUtils.d("wifi错误");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * wifi与gprs是否连接
     * @param intent
     * @param myWifiStatusListener
     */
    public void wifiOrGprsStatus(Intent intent, NetWorkStatusListener myWifiStatusListener) {
        // Every connectivity change, on any network type, is reported as the single code 7 with no
        // further detail.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) ApplicationUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo extra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            myWifiStatusListener.wifiSwitchState(7);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        registerWifiStatusListener(intent);
    }
}
