/*
 * An activity that runs three setup steps on creation. It stores the launch page and intent extras
 * in shared preferences. It asks a TmfService, found through ARouter, to check the app config, and
 * one second later requests storage and phone permissions. It registers a JsAppLife listener with
 * AppForegroundManager, which onDestroy removes again, and it turns swipe-back off.
 */
package com.tencent.core.base;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.proxy.other.TmfService;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.core.activity.EventActivity;
import com.tencent.core.jsapi.JsAppLife;
import com.tencent.core.manager.AppForegroundManager;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.weda.WeDaConfig;

import com.alibaba.android.arouter.launcher.ARouter;

public class WeDaActivity extends EventActivity {


    /**
     * Set only in registerJsLife and removed from AppForegroundManager in onDestroy; it stays null
     * if registerJsLife has not run.
     */
    private JsAppLife jsAppLife;

    /**
     * When routing returns no TmfService, the config check is skipped, but the delayed permission
     * requests are still posted.
     */
    private void checkedAppConfig() {
        TmfService tmfService = (TmfService) ARouter.getInstance().build("/tmf/TmfServiceImpl").navigation();
        if (null != tmfService) {
            tmfService.checkedAppConfig(this, WeDaConfig.TMF_H5_BID);
        }

        // Runs on the main handler 1000 ms after posting. On API 29 (Q) and up only
        // WRITE_EXTERNAL_STORAGE is requested; below that READ_PHONE_STATE is asked for as well.
        ApplicationUtils.getMainHander().postDelayed(() -> {
            PermissionManager permissionManager = com.tencent.base.manager.PermissionManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionManager.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
            } else {
                permissionManager.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, null);
            }
            // From API 30, MANAGE_EXTERNAL_STORAGE is requested as a separate call, and only when
            // the TmfService lookup returned an instance.
            if (Build.VERSION.SDK_INT >= 30) {
                if (null != tmfService) {
                    permissionManager.checkPermission(this, new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE}, null);
                }
                //开发者需考虑有没有必要检查所有文件的访问权限
            }
        }, 1000);
    }

    private void registerJsLife() {
        jsAppLife = new JsAppLife(webView);
        AppForegroundManager.getInstance().addListener(jsAppLife);
    }

    /**
     * super.onCreate runs first, then the three setup steps in order; registerJsLife reads the
     * inherited webView at this point, so JsAppLife holds whatever view the superclass has set by
     * then.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveLaunchOptions();
        checkedAppConfig();
        registerJsLife();
    }

    /**
     * Keeps what the app was launched with, the page and the launch intent's extras, for the page's
     * getLaunchOptionsSync.
     */
    private void saveLaunchOptions() {
        // Every extra is stored as text through String.valueOf, so an int 5 becomes "5" and a null
        // extra becomes "null".
        JsonObject query = new JsonObject();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                query.addProperty(key, String.valueOf(extras.get(key)));
            }
        }
        JsonObject options = new JsonObject();
        // path is the WeDa config's index page when a config exists, otherwise the web URL; extras
        // {id: 7} end up as {"path": ..., "query": {"id": "7"}}.
        options.addProperty("path", getWeDaConfig() != null ? getWeDaConfig().getIndex() : getWebUrl());
        options.add("query", query);
        // Overwrites the stored value on each creation, so only the most recent launch's options
        // are kept.
        SharedPreUtils.put("get_launch_options_sync", options.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // jsAppLife is assigned only in registerJsLife; the check avoids passing null to
        // removeListener.
        if (null != jsAppLife) {
            AppForegroundManager.getInstance().removeListener(jsAppLife);
        }
    }

    @Override
    public boolean isSwipeBack() {
        return false;
    }
}
