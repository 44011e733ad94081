package com.tencent.core.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.tencent.core.weda.CustomSetting;
import com.tencent.core.weda.WeDa;
import com.tencent.tmf.hotpatch.api.application.HotpatchApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's start: sets up the web view shell and its modules with the default settings.
 */
public class WeDaApplication extends Application {

    /**
     * The route tables that arouter-compiler writes for this module ("app", see pom.xml) and ARouter's own.
     */
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi"};

    /**
     * The hot patch delegate installs the patch engine before any other code of the app runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Super comes first so the base context is set when the delegate runs.
        super.attachBaseContext(base);
        new HotpatchApplication(this, 0, false, SystemClock.elapsedRealtime(), System.currentTimeMillis(), null).onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Written before WeDa's init so the cache is in place for any route loaded during it.
        cacheRouteTables();
        // The key is null when the property tmf.offlinePublicKey is not set.
        WeDa.getInstance().init(this, serviceSettings(new CustomSetting().setTmfConfigurationsClass(TmfConfigurations.class.getName())
                .setTmfPublicKey(System.getProperty("tmf.offlinePublicKey"))), false);
    }

    /**
     * The app's offline package bid and the app ids, keys and licences of the WeChat, VoIP, live, face and OCR
     * services, from the system properties "weda.NAME" (NAME as the setting's field); one not given stays unset (the bid
     * "main").
     */
    private static CustomSetting serviceSettings(CustomSetting setting) {
        // A weda.tcLiteAVSdkAppId that is not an integer throws NumberFormatException out of
        // onCreate; when it is unset, 0 is used.
        setting.setTmfBid(System.getProperty("weda.tmfBid", "main"))
                .setWxAppId(System.getProperty("weda.wxAppId"))
                .setWxAppSecret(System.getProperty("weda.wxAppSecret"))
                .setWxAppApplet(System.getProperty("weda.wxAppApplet"))
                .setTcLiteAVSdkAppId(Integer.parseInt(System.getProperty("weda.tcLiteAVSdkAppId", "0")))
                .setTcLiteAVSdkSecretKey(System.getProperty("weda.tcLiteAVSdkSecretKey"))
                .setTcLiveLicenceKey(System.getProperty("weda.tcLiveLicenceKey"))
                .setTcLiveLicenceUrl(System.getProperty("weda.tcLiveLicenceUrl"))
                .setTcFaceVerifyId(System.getProperty("weda.tcFaceVerifyId"))
                .setTcFaceVerifySecret(System.getProperty("weda.tcFaceVerifySecret"))
                .setTcFaceVerifyLicense(System.getProperty("weda.tcFaceVerifyLicense"))
                .setTcOcrSecretId(System.getProperty("weda.tcOcrSecretId"))
                .setTcOcrSecretKey(System.getProperty("weda.tcOcrSecretKey"));
        return setting;
    }

    /**
     * Hands ARouter its route tables through its own cache, which it reads instead of scanning the dex
     * files, so that the routes load where there is no dex to scan (a JVM host).
     */
    private void cacheRouteTables() {
        Set<String> tables = new HashSet<>();
        // Only tables whose class loads are listed, so the cache names no missing class.
        for (String table : ROUTE_TABLES) {
            try {
                Class.forName(table);
                tables.add(table);
            } catch (ClassNotFoundException e) {
                // this module has no route of that kind
            }
        }
        try {
            // Storing this build's version name and code lets ARouter take the stored set as
            // current instead of rescanning.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", tables)
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .apply();
        } catch (PackageManager.NameNotFoundException e) {
            // ARouter scans the dex files instead
        }
    }
}
