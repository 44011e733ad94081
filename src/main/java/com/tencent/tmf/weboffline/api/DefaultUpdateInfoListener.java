/*
 * Push listener that first runs the base event reporting, then starts an update check for the
 * pushed biz names unless its mode says to ignore pushes. Each instance builds and owns its own
 * OfflineManager from the given context, and the mode is fixed at construction.
 */
package com.tencent.tmf.weboffline.api;

import android.content.Context;

import com.tencent.tmf.weboffline.api.callback.DefaultUpdateCallback;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;

import app.offline.OfflineLog;

import java.util.List;

public class DefaultUpdateInfoListener extends BaseUpdateInfoListener {

    /**
     * Same numbers as OfflineConfig's DOWNLOAD_* constants.
     */
    public static final int DOWNLOAD_IGNORE_ON_PUSH = 1;
    public static final int DOWNLOAD_ONLY_WIFI_ON_PUSH = 3;
    public static final int DOWNLOAD_RIGHTNOW_ON_PUSH = 2;

    public Context mContext;
    public OfflineManager mOfflineManager;

    private int downloadModeOnPush;

    public DefaultUpdateInfoListener(Context context, int mode) {
        mContext = context;
        mOfflineManager = new OfflineManager(context);
        downloadModeOnPush = mode;
    }

    @Override
    public void onRecvUpdateInfo(List<String> list) {
        super.onRecvUpdateInfo(list);

        /*
         * 收到离线包推送后，按 downloadModeOnPush 决定是否检查更新
         */
        OfflineLog.logInfo("DefaultUpdateInfoListener", "[ak_debug_push]onRecvUpdateInfo, downloadModeOnPush: " + downloadModeOnPush);

        // Every mode except 1 triggers a check. Mode 3 limits downloading to Wi-Fi, while 2 or any
        // unknown value downloads on any network. The check ignores the frequency limit and is
        // marked as coming from a push.
        if (downloadModeOnPush != DOWNLOAD_IGNORE_ON_PUSH) {
            boolean flag = downloadModeOnPush == DOWNLOAD_ONLY_WIFI_ON_PUSH;

            UpdateSetting updateSetting = new UpdateSetting();
            updateSetting.ignoreFreqLimit = true;
            updateSetting.downloadOnlyInWiFi = flag;
            updateSetting.fromPush = true;

            mOfflineManager.checkLatestUpdate(list, updateSetting, new DefaultUpdateCallback());
        }

    }
}
