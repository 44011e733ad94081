/*
 * Implements the app's TmfService facade over the SDK modules, reachable through the ARouter path
 * declared on the class. init(Application, ...) copies configuration constants from a named class
 * into TmfConfig by reflection and then hands off to TMF.init. checkedAppConfig creates the
 * TmfUpdateHelper that updateApp depends on, and updateApp keeps the dialog it shows so onDestroy
 * can dismiss it. Web requests are answered from the offline package cache when it has a match,
 * converted to the response type of the smtt web view interfaces.
 */
package com.tencent.tmf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tencent.base.activity.BaseActivity;
import com.tencent.core.bean.jsbean.JsCheckForUpdateBean;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.proxy.other.TmfService;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.ProcessUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.statistics.api.TMFStatService;
import com.tencent.tmf.update.TmfUpdateHelper;
import com.tencent.tmf.update.UpdateModelDialog;
import com.tencent.tmf.upgrade.api.UpgradeInfo;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.entitiy.TMFWebResourceResponse;

import app.tmf.config.TmfConfig;

import java.lang.reflect.Field;
import java.util.HashMap;

@Route(path = "/tmf/TmfServiceImpl")
public class TmfServiceImpl implements TmfService {

    /**
     * Last update dialog shown by updateApp; kept so onDestroy can dismiss it.
     */
    private UpdateModelDialog updateModelDialog;
    /**
     * 通过反射获取String 类型字段值
     */
    private String getString(Class<?> cls, String name) throws NoSuchFieldException, IllegalAccessException {
        // getField finds public fields only, including inherited ones; for a static field the
        // Class passed to get is ignored, and String.valueOf turns a null value into the text
        // "null".
        Field field = cls.getField(name);
        return String.valueOf(field.get(cls));
    }

    @Override
    public void init(Context applicationContext) {

    }

    @Override
    public void bindUserIdToPushNotification(Activity ctx, String log) {
        // The same id is stored locally, set as the profile user id and reported to statistics
        // with a one-entry property map under the key userId.
        SharedPreUtils.put("", log);
        ProfileManager.setUserId(log);
        HashMap<String, String> userProperties = new HashMap<>();
        userProperties.put("userId",log);
        TMFStatService.setCustomUserId(ctx,log,userProperties);
    }
    private TmfUpdateHelper tmfUpdateHelper;
    @Override
    public void checkedAppConfig(Context context, String callback) {
        // Each call replaces any earlier helper with a new one; updateApp returns early until this
        // has run at least once.
        tmfUpdateHelper = new TmfUpdateHelper(context);
        tmfUpdateHelper.checkNeedUpdateH5(callback);
        tmfUpdateHelper.checkNeedUpdateApk();
    }

    private OfflineManager offlineManager;

    @Override
    public WebResourceResponse shouldInterceptRequest(Context context, String url) {
        // Created lazily from the first context seen and reused for all later requests, even when
        // a different context is passed.
        if (offlineManager == null) {
            offlineManager = new OfflineManager(context);
        }
        TMFWebResourceResponse response = offlineManager.shouldInterceptRequest(url);
        // No offline resource matches this URL, so null is returned and the caller falls back to
        // its normal load.
        if (response == null) {
            return null;
        }
        android.webkit.WebResourceResponse file = response.getResponse();
        // Rewraps the platform response as the smtt type, copying mime type, encoding and data
        // stream; status code and headers are not carried over.
        return new WebResourceResponse(file.getMimeType(), file.getEncoding(), file.getData());
    }

    @Override
    public String getCachePath(Context context, String appId) {
        // Unlike shouldInterceptRequest, a fresh OfflineManager is built for each lookup.
        OfflineManager offlineManager = new OfflineManager(context);
        return offlineManager.getOfflinePath(context, appId);
    }

    /**
     * @param context   上下文
     * @param className 存放 TMF 配置字段的类的全名
     */
    @Override
    public void init(Application application, Context context, String className, String webPublicKey, String loginType) {
        // The first missing or inaccessible field jumps to the catch, so fields assigned before it
        // keep their new values and later ones keep their old values; the error is only printed.
        try {
            Class<?> cls = Class.forName(className);
            TmfConfig.appKey = getString(cls, "TMF_APP_KEY");
            TmfConfig.appId = StringUtils.getInteger(getString(cls,""));
            TmfConfig.customId = getString(cls, "TMF_CUSTOM_ID");
            TmfConfig.httpServerUrl = getString(cls,"");
            TmfConfig.tcpServerUrl = getString(cls,"");
            TmfConfig.tcpServerPort = StringUtils.getInteger(getString(cls,""));
            TmfConfig.cipherKey = getString(cls,"");
            TmfConfig.pushKey = getString(cls,"");
            TmfConfig.pushSecret = getString(cls,"");
            TmfConfig.offlineKey = getString(cls,"");
            TmfConfig.upgradeKey = getString(cls,"");
            TmfConfig.profileKey = getString(cls,"");
            TmfConfig.statAppKey = getString(cls,"");
            TmfConfig.hotfixKey = getString(cls,"");
            TmfConfig.liveKey = getString(cls, "TMF_LIVE_KEY");
            TmfConfig.liveLicense = getString(cls, "TMF_LIVE_LICENSE");
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // TMF.init runs even when reading the config failed; loginType is passed on as the
        // statistics channel.
        TMF.init(application, context, webPublicKey, loginType);
    }

    @Override
    public void onDestroy() {
        if (this.updateModelDialog != null) {
            this.updateModelDialog.dismiss();
        }
    }

    @Override
    public void updateApp(BaseActivity activity, String title, String cancelStr, String confirmStr) {
        // Without a prior checkedAppConfig there is no helper and nothing is shown.
        if(tmfUpdateHelper == null) {
            LogUtils.d("");
            return;
        }
        UpgradeInfo upgradeInfo = tmfUpdateHelper.getUpgradeInfo();
        if(upgradeInfo == null) {
            // With no upgrade from the helper, a JSON snapshot saved under app_update_version_name
            // is parsed instead, e.g. forceUpdate true gives type 2 and false gives type 1; with
            // no snapshot saved the method returns without showing anything.
            upgradeInfo = new UpgradeInfo();
            String strValue = SharedPreUtils.getStringValue("app_update_version_name");
            if(!TextUtils.isEmpty(strValue)) {
                Gson gson = new Gson();
                JsCheckForUpdateBean data = gson.fromJson(strValue, JsCheckForUpdateBean.class);
                upgradeInfo.setApkUrl(data.url);
                upgradeInfo.setTitle(data.title);
                upgradeInfo.setContent(data.description);
                upgradeInfo.setVersionName(data.version);
                upgradeInfo.setType(data.forceUpdate ? 2 : 1);
            }else {
                return;
            }
        }
        UpgradeInfo finalUpgradeInfo = upgradeInfo;
        // The dialog is built 400 ms later and skipped if the activity was destroyed in the
        // meantime; custom button texts replace the defaults only when they are non-empty.
        AppExecutors.getInstance().setDelayTime(activity, 400L, o -> {
            if (ProcessUtils.assertIsDestroy(activity)) {
                return;
            }
            updateModelDialog = tmfUpdateHelper.update(activity, finalUpgradeInfo,title);
            if(updateModelDialog != null) {
                if(!TextUtils.isEmpty(cancelStr)) {
                    updateModelDialog.setCancelText(cancelStr);
                }
                if(!TextUtils.isEmpty(confirmStr)) {
                    updateModelDialog.setConfirmText(confirmStr);
                }
            }
        });

    }
}
