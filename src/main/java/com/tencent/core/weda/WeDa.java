/*
 * Process-wide singleton that starts the app's SDKs from an Application and then hands out the
 * Application, its base context, a Handler and the CustomSetting. init stores the setting and
 * context, registers an AppLifeCycle, sets log debug mode and initializes MMKV. initOthers then
 * starts the X5 core, ARouter, OkGo and RxFFmpeg, followed by the TMF, WeiXin, VoIP, live and
 * crash-report steps in that order. The Application, context and Handler getters return null
 * before init. A repeated init refreshes those fields but skips initOthers.
 */
package com.tencent.core.weda;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.tencent.base.proxy.live.LiveService;
import com.tencent.base.proxy.other.TmfService;
import com.tencent.base.util.AppUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.core.BuildConfig;
import com.tencent.core.base.AppLifeCycle;
import com.tencent.core.util.JumpUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;

import com.alibaba.android.arouter.launcher.ARouter;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.HashMap;

public class WeDa {

    /**
     * Built with the no-argument Handler constructor in init, so it posts to the looper of the
     * thread that called init.
     */
    private Handler handler;

    private Context context;
    private Application application;
    private AppLifeCycle appLifeCycle;
    private CustomSetting setting = new CustomSetting();
    /**
     * Plain flag with no locking that makes initOthers run its SDK setup once per process, even
     * when init is called again.
     */
    private boolean isInitOthers;

    private static volatile WeDa instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see an instance
     * published by another thread, and the second check inside the lock stops two threads from
     * each constructing one.
     */
    public static WeDa getInstance() {
        if (instance == null) {
            synchronized (WeDa.class) {
                if (instance == null) {
                    instance = new WeDa();
                }
            }
        }
        return instance;
    }

    public static String getWorkPath(String bid) {
        return WeDaConfig.ASSETS_PATH + "h5/" + bid + "/" + WeDaConfig.RELATIVE_INDEX;
    }

    /**
     * Stores both licence values in SharedPreUtils and then starts the service found at the live
     * route. Nothing happens when either value is empty, and only the store happens when the route
     * yields no service.
     */
    private void initLive() {
        String tcLiveLicenceKey = setting.getTcLiveLicenceKey();
        String tcLiveLicenceUrl = setting.getTcLiveLicenceUrl();
        if (!TextUtils.isEmpty(tcLiveLicenceKey) && !TextUtils.isEmpty(tcLiveLicenceUrl)) {
            SharedPreUtils.put("live_licence_key", tcLiveLicenceKey);
            SharedPreUtils.put("live_licence_url", tcLiveLicenceUrl);
            LiveService service = (LiveService) ARouter.getInstance().build("/live_pusher_player/LiveApiService").navigation();
            if (service != null) {
                service.init(application);
            }
        }
    }

    private void initOthers(boolean isDebug) {
        if (isInitOthers) return;
        isInitOthers = true;

        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(context, preInitCallback);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        // ARouter logging and debug mode are switched on only for a non-SDK build of a debuggable
        // APK, and before ARouter.init so they apply to it.
        if (!BuildConfig.IS_SDK && AppUtils.isApkInDebug(context)) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // Has to precede the TMF, WeiXin, VoIP and live steps below, which all look up their
        // services through ARouter routes.
        ARouter.init(application);
        OkGo.getInstance().init(application);
        RxFFmpegInvoke.getInstance().setDebug(isDebug);
        initTMF();
        initWeiXin();
        initVoIPChat();
        initLive();
        initSetting();
    }

    private void initSetting() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        // Puts the default id back when it was set to null or empty, so initCrashReport always
        // receives a non-empty id.
        if (TextUtils.isEmpty(setting.getBuglyAppId())) setting.setBuglyAppId("YOUR_BUGLY_APP_ID");
        if (!TextUtils.isEmpty(setting.getChannel())) {
            strategy.setAppChannel(setting.getChannel());
            strategy.setAppVersion(AppUtils.getAppVersionName(context));
            strategy.setAppPackageName(AppUtils.getAppId(context));
        }
        CrashReport.initCrashReport(application, setting.getBuglyAppId(), false, strategy);
    }

    private void initVoIPChat() {
        int tcLiteAVSdkAppId = setting.getTcLiteAVSdkAppId();
        String tcLiteAVSdkSecretKey = setting.getTcLiteAVSdkSecretKey();
        // Both values are required. If either is missing, nothing is stored and the VoIP route is
        // not looked up; when both are present, the navigation result is not kept.
        if (tcLiteAVSdkAppId == 0 || TextUtils.isEmpty(tcLiteAVSdkSecretKey)) return;
        SharedPreUtils.put("sdk_app_id", tcLiteAVSdkAppId);
        SharedPreUtils.put("sdk_app_key", tcLiteAVSdkSecretKey);
        ARouter.getInstance().build("/voipChat/VoIPChatApiServiceImpl").navigation();
    }

    /**
     * Created with the WeDa instance, so it exists before initOthers passes it to
     * initX5Environment. It only logs whether the X5 view layer finished initializing.
     */
    private QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean b) {
            if (b) {
                LogUtils.d("x5內核初始化完成");
            } else {
                LogUtils.d("x5內核初始化失败");
            }
        }

        @Override
        public void onCoreInitFinished() {

        }
    };

    public static void jumpTest(Activity activity) {
        JumpUtils.jumpTest(activity);
    }

    public Application getApplicationContext() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    public Handler getMainHandler() {
        return handler;
    }

    public CustomSetting getSetting() {
        return setting;
    }

    public void init(Application application, boolean isDebug) {
        init(application, new CustomSetting(), isDebug);
    }

    public void init(Application application, CustomSetting setting, boolean isDebug) {
        if (application == null) {
            LogUtils.e("application is null");
            throw new NullPointerException("application is null");
        }
        this.setting = setting;
        this.application = application;
        // The base context, not the Application, is what getContext returns and what MMKV, the X5
        // core and the TMF service receive.
        context = application.getBaseContext();
        handler = new Handler();
        // Each call registers a new AppLifeCycle, and isAppForeground reads only the most recent
        // one.
        application.registerActivityLifecycleCallbacks(appLifeCycle = new AppLifeCycle());

        LogUtils.setIsDebug(isDebug);
        MMKV.initialize(context);

        initOthers(isDebug);
    }

    public void initTMF() {
        String configurationsClass = setting.getTmfConfigurationsClass();
        String publicKey = setting.getTmfPublicKey();
        // Runs even when the configuration class or public key is null, and does nothing when the
        // TMF route yields no service.
        TmfService service = (TmfService) ARouter.getInstance().build("/tmf/TmfServiceImpl").navigation();
        if (service != null) {
            service.init(application, context, configurationsClass, publicKey, setting.getChannel());
        }
    }

    public void initWeiXin() {
        String wxAppId = setting.getWxAppId();
        String wxAppSecret = setting.getWxAppSecret();
        // Only null stops this step; an empty id or secret is still stored, and the applet value
        // is stored as is.
        if (wxAppId == null || wxAppSecret == null) return;
        SharedPreUtils.put("wei_xin_id", setting.getWxAppId());
        SharedPreUtils.put("wei_xin_secret", setting.getWxAppSecret());
        SharedPreUtils.put("wei_xin_applet", setting.getWxAppApplet());
        ARouter.getInstance().build("/weixin/WeiXinApiImpl").navigation();
    }

    public boolean isAppForeground() {
        // appLifeCycle is null until init has run, so this call needs init first.
        return appLifeCycle.isForeground();
    }

}
