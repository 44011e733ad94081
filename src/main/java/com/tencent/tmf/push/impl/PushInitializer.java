/*
 * Sets up push for the app. init stores the context and IShark in PushGlobals, asks VendorChecker
 * which vendor type the device matches, starts the protocol handler chosen by
 * PushCenter.sProtocalType, then registers with that vendor's push library. A type 1 token goes to
 * PushTokenStore and ProfileManager, and a type 4 state goes to the push service's
 * onRegisterResult. Types 2 and 3 hand registration to their libraries.
 */
package com.tencent.tmf.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.push.impl.channel.conch.ConchPush;
import com.tencent.tmf.push.impl.channel.shark.SharkPush;
import com.tencent.tmf.push.impl.manu.ManuConfig;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushInitializer {
    private Activity activity;
    private Context context;

    /**
     * Vendor type from VendorChecker: 1 to 4 select a channel in initPushChannel, and 5 selects
     * none.
     */
    private int pushType;

    private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

    private PushInitializer(){}

    public static PushInitializer getInstance() {
        return PushInitializer.Holder.getInstance();
    }

    /**
     * Returns the manifest meta-data string for key with its first characters dropped, or null
     * when the key is absent or the lookup throws. The cut happens only when the value is longer
     * than first: with first 6, "abcdefgh" becomes "gh", while a six-character value comes back
     * whole.
     */
    private String readMetaData(Context context, String key, int first) {
        String ret = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                ret = info.metaData.getString(key);
                if (ret != null && ret.length() > first) {
                    ret = ret.substring(first);
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    private void initPushChannel(final Application application) {
        if (pushType == 1) {
            // Token fetching runs on a new thread so init returns without waiting for it; failures
            // surface as ApiException and are only logged.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // placeholder for the HMS app id
                        String appId = "Please enter your App_Id from agconnect-services.json ";
                        String token = HmsInstanceId.getInstance(application).getToken(appId, "HCM");
                        logger.info("HMS get token:{}", token);
                        if(!TextUtils.isEmpty(token)) {
                            // The token is stored and sent to ProfileManager only when it differs
                            // from the stored one; with no store, getToken returns an empty
                            // string, which a non-empty token never equals.
                            if (!PushTokenStore.getInstance().getToken().equals(token)) {
                                PushTokenStore.getInstance().setToken(token);
                                ProfileManager.setPushToken(token);
                            }
                        }
                    } catch (ApiException ae) {
                        logger.info("HMS get failed:{}", ae);
                    }
                }
            }.start();
        }else if(pushType == 2) {
            // strip the leading characters of the meta-data values
            String miaid = readMetaData(context, "com.xiaomi.push.appid", 6);
            String miakey = readMetaData(context, "com.xiaomi.push.appkey", 7);
            Log.i("TMF_PUSH", "MiPush AppId:" + miaid + " and " +
                    "getAppKey:" + miakey);

            // Registration is skipped when either value is missing or empty.
            if (!TextUtils.isEmpty(miaid) && !TextUtils.isEmpty(miakey)) {
                MiPushClient.registerPush(application, miaid, miakey);
            }
        }else if(pushType == 3) {
            try {
                HeytapPushManager.init(context, true);
                if (HeytapPushManager.isSupportPush()) {
                    // Offset 0 keeps these values whole.
                    String openAppKey = readMetaData(context, "com.oppo.push.appkey", 0);
                    String openAppSecret = readMetaData(context, "com.oppo.push.appsecret", 0);

                    // The secret is masked in the log, so only whether it is empty shows.
                    Log.i("TMF_PUSH", "OPushAppKey:" + openAppKey
                            + " and OPushAppSecret:" + (TextUtils.isEmpty(openAppSecret) ? "" : "******"));

                    if (!TextUtils.isEmpty(openAppKey) && !TextUtils.isEmpty(openAppSecret)) {
                        HeytapPushManager.register(context, openAppKey, openAppSecret, new ManuConfig());
                        HeytapPushManager.requestNotificationPermission();
                        NotificationHelper.getInstance();
                    }
                } else {
                    Log.w("TMF_PUSH", "this phone is not support oppo push");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("TMF_PUSH", "crash when register oppo push:" + e.getMessage());
                // Any exception from init, the support check or register ends here, and the
                // library's getRegister is still called afterwards.
                HeytapPushManager.getRegister();
            }
        } else if (pushType == 4) {

            if (PushClient.getInstance(context).isSupport()) {
                try {
                    // An initialize failure is logged and turnOnPush is still attempted.
                    PushClient.getInstance(context).initialize();
                } catch (VivoPushException e) {
                    Log.w("TMF_PUSH", "initialize vivo error", e);
                    e.printStackTrace();
                }

                PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // State 0 is success; every state, success or not, is passed to
                        // onRegisterResult with an empty second argument.
                        if (state != 0) {
                            Log.e("TMF_PUSH", "打开vivo push异常[" + state + "]");
                        } else {
                            Log.i("TMF_PUSH", "打开vivo push成功, token=" + PushClient.getInstance(context).getRegId());
                        }

                        PushCenter.getTMFPushServiceImpl().onRegisterResult(state, "");
                    }
                });
            } else {
                Log.w("TMF_PUSH", "this phone is not support vivo push");
            }
        }

    }

    public static class Holder {
        private static PushInitializer INSTANCE = new PushInitializer();

        public static PushInitializer getInstance() {
            return INSTANCE;
        }
    }

    public void setActivity(Activity act) {
        this.activity = act;
    }

    public void init(Application application, IShark sharkService) {
        // Globals are set first because PushTokenStore reads PushGlobals.appContext when it is
        // built, and the channel setup below can create it.
        this.context = application.getApplicationContext();
        PushGlobals.appContext = application.getApplicationContext();
        PushGlobals.shark = sharkService;
        pushType = VendorChecker.getInstance().getManuEnable();
        int protocalType = PushCenter.sProtocalType;
        // Protocol type 1 writes 0 to profile key 2041 and starts ConchPush; type 2 writes 1 and
        // starts SharkPush; any other value starts neither but still sets up the vendor channel.
        if(protocalType == 1) {
            ProfileManager.getKeyValueProfileService().setKVProfileInt(2041, 0);
            ProfileManager.setPushVersion(1);    // set push protocol version
            new ConchPush(sharkService);
        } else if(protocalType == 2) {
            ProfileManager.getKeyValueProfileService().setKVProfileInt(2041, 1);
            ProfileManager.setPushVersion(1);    // set push protocol version
            new SharkPush(sharkService);
        }
        initPushChannel(application);
    }

    /**
     * Static accessors return the given instance's context and logger; the context is null until
     * init runs.
     */
    public static Context getContext(PushInitializer initializer) {
        return initializer.context;
    }

    public static Logger getLogger(PushInitializer initializer) {
        return initializer.logger;
    }
}
