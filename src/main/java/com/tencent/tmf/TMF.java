/*
 * Starts the app's SDK modules from one static entry point, in a fixed sequence run by init. A
 * networking object from SharkProvider is handed to the base, push, profile, upgrade, offline,
 * statistics and hotpatch modules, and Shark gets the app context before any of them. Each helper
 * builds its module's configuration from fixed options, while the offline public key and the
 * statistics channel come from the caller. The upgrade listener stores each reported upgrade in
 * TmfUpdateHelper for later use.
 */
package com.tencent.tmf;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.util.AppUtils;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.TMFBaseConfig;
import com.tencent.tmf.cipher.api.TMFCipher;
import com.tencent.tmf.hotpatch.api.Protocol.HotPatchInfo;
import com.tencent.tmf.hotpatch.api.HotPatchManager;
import com.tencent.tmf.hotpatch.api.HotpatchPushConfig;
import com.tencent.tmf.hotpatch.api.HotpatchPushService;
import com.tencent.tmf.profile.api.ISetTagCallback;
import com.tencent.tmf.profile.api.ITagErrorListener;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.api.TMFStatService;
import com.tencent.tmf.upgrade.api.IUpgradeChecker;
import com.tencent.tmf.upgrade.api.UpgradeInfo;
import com.tencent.tmf.upgrade.api.UpgradeService;
import com.tencent.tmf.update.TmfUpdateHelper;
import com.tencent.tmf.weboffline.api.OfflineConfig;
import com.tencent.tmf.weboffline.api.OfflineManager;

import app.tmf.config.SharkProvider;
import app.tmf.config.TmfConfig;
import app.tmf.push.PushCallback;
import app.tmf.push.PushOpenUrlImpl;

import java.util.List;

/**
 * 初始化 TMF 各模块
 */
public class TMF {

    /**
     * The steps run in this order on every call; registerUpgradeListener must stay after
     * UpgradeService.init because it asks UpgradeService for its checker.
     */
    public static void init(final Application application, Context context, final String offlinePublicKey, final String channel) {
        Shark.setAppContext(context);
        initBase(context);
        initPush(application);
        UpgradeService.init(context, SharkProvider.getShark(),AppUtils.getAppVersionCode(context));
        initWebOffline(context, offlinePublicKey);
        registerUpgradeListener(context);
        initStat(context, channel);
        initHotfix(context);
    }

    private static void initBase(Context context) {
        // The cipher module is initialised before TMFBase, and the base config always has debug
        // mode switched on, whatever the build type.
        TMFCipher.init(context);
        TMFBase.init(context, new TMFBaseConfig.Builder()
                .debug(true)
                .shark(SharkProvider.getShark())
                .build());
    }

    private static void initHotfix(Context context) {
        HotpatchPushConfig hotpatchPushConfig = HotpatchPushConfig.builder(context)
                .setIShark(SharkProvider.getShark())
                .setHotPatchListener(new HotPatchManager.HotpatchListener() {
                    // Logs the patch info after a download; the integer status argument is not
                    // logged.
                    @Override
                    public void onDownloadCallback(HotPatchInfo hotPatchInfo, int i) {
                        Log.i("TMF_Profile", "热修复下载完成");
                        Log.i("TMF_Profile", hotPatchInfo.toString());
                    }

                    @Override
                    public void onMergeCallback(HotPatchInfo hotPatchInfo, int i) {
                        // A merge is logged with an empty message, so only the tag shows that the
                        // callback fired.
                        Log.i("TMF_Profile","");
                    }
                })
                .build();
        HotpatchPushService.with(hotpatchPushConfig);
    }

    private static void initPush(final Application application) {
        initPushAndProfile(application, SharkProvider.getShark());
    }

    private static void initPushAndProfile(final Application application, IShark shark) {
        ProfileManager.init(application, shark);
        // Protocol type 1 is set before PushCenter.init and is the same value the offline module
        // gets through protocalType(1).
        PushCenter.setProtocalType(1);
        PushCenter.init(application, shark, new PushCallback());
        PushCenter.setOpenUrlImpl(new PushOpenUrlImpl());
        PushCenter.setAllowResolveInnerError(true);
        //添加全局监听
        ProfileManager.setTagErrorListener(new ITagErrorListener() {
            @Override
            public void onError(List<TagResult> list) {
                if (list != null && list.size() > 0) {
                    for (TagResult tagResult : list) {
                        Log.i("TMF_Profile", "tagKey=" + tagResult.mTagKey + ",tagValue=" + tagResult.mTagValue + ",errorCode=" + tagResult.mErrorCode);
                    }
                }
            }
        });
        // Two fixed sample tags are written on every start, one without and one with a result
        // callback.
        ProfileManager.setTag("tag1", "tag1_value1");
        // Captured before the call so the callback can log the round trip, e.g. a result arriving
        // 350 ms later logs used time = 350.
        final long currentTime = System.currentTimeMillis();
        ProfileManager.setTagWithCallback("tag2", "tag2_value1", new ISetTagCallback() {
            @Override
            public void onResult(int resultCode) {
                Log.i("TMF_Profile", "resultCode = " + resultCode+",used time = " + (System.currentTimeMillis() - currentTime));
            }
        });
    }

    private static void initStat(Context context, final String channel) {
        // Events are sent in batches of 10 with a one-minute period and smart reporting, activity
        // lifecycle events are recorded automatically and error tracking is off; a null or empty
        // channel is passed as an empty string.
        TMFStatService.init(new TMFStatConfig.Builder(context,SharkProvider.getShark())
                        .setAppKey(TmfConfig.statAppKey)
                        .setDebugEnable(true)
                        .setSmartReporting(true).setSendStrategy(1)
                        .setAutoActivityLifecycleStat(true)
                        .setBatch(10)
                        .setSendPeriodMinutes(1)
                        .setChannel(TextUtils.isEmpty(channel) ? "" : channel)
                        .setErrorTrackEnable(false)
                        .build()
        );
    }

    private static void initWebOffline(Context context, String offlinePublicKey) {
        // TextUtils.isEmpty is true for null, so a null key reaches the builder as an empty
        // string.
        offlinePublicKey = TextUtils.isEmpty(offlinePublicKey) ? "" : offlinePublicKey;
        // Fallback stays enabled, quick verification is off and loading a URL does not trigger an
        // update check.
        OfflineManager.init(context,
                OfflineConfig.builder(SharkProvider.getShark())
                        .publicKey(offlinePublicKey)
                        .fallbackEnable(true)
                        .quickVerify(false)
                        .downloadModeOnPush(2)
                        .isCheckUpdateOnLoadUrl(false)
                        .protocalType(1)
                        .build());
    }

    private static void registerUpgradeListener(Context context) {
        // Each reported upgrade is only passed to TmfUpdateHelper.keepUpgradeInfo; this listener
        // shows no dialog.
        UpgradeService.getUpgradeChecker().registerUpgradeCheck(new IUpgradeChecker.UpgradeCheckListener() {
            @Override
            public void onUpgrade(UpgradeInfo upgradeInfo) {
                TmfUpdateHelper.keepUpgradeInfo(upgradeInfo);
            }
        });
    }
}
