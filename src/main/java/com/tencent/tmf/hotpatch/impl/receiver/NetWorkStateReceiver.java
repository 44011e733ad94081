package com.tencent.tmf.hotpatch.impl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.tmf.hotpatch.impl.utils.NetUtils;

/**
 * Connectivity receiver; the listener gets 0 = no connection, 1 = WiFi, 2 = other network.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    private IOnNetworkChangeListener mListener;

    public interface IOnNetworkChangeListener {
        void onNetworkChanged(int netWorkState);
    }

    public void registNetworkChangeListener(IOnNetworkChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onNetworkChanged(NetUtils.getNetworkState(context));
        }
    }
}
