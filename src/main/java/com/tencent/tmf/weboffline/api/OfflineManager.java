/*
 * Public entry point for offline web packages: a mix of static helpers and instance methods over
 * the package store, the update state store and an update engine. Most static helpers post their
 * work through MainThreadPoster and report through a SimpleCallback instead of returning. Instance
 * methods all forward to one static OfflineManagerImpl, so every OfflineManager shares the engine
 * built by the latest constructor call. init must run before the constructor, because the
 * constructor hands the current sConfig to the engine. It must also run before any helper that
 * logs, since the logger is only created there.
 */
package com.tencent.tmf.weboffline.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.weboffline.api.callback.AbsLoadUrlCallback;
import com.tencent.tmf.weboffline.api.callback.IOfflineUpdateCallback;
import com.tencent.tmf.weboffline.api.entitiy.OfflinePkg;
import com.tencent.tmf.weboffline.api.entitiy.TMFWebResourceResponse;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;

import app.offline.BidParser;
import app.offline.DataUtils;
import app.offline.LoadOptions;
import app.offline.MainThreadPoster;
import offline.OfflinePkgStore;
import app.offline.OfflineManagerImpl;
import app.offline.OfflineStateStore;
import app.offline.SharkPushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfflineManager {


    /**
     * Check result codes; the values are not contiguous (3, 4, 6, 7 and 9 are not defined here),
     * so compare by constant rather than by range.
     */
    public final static int CHECK_CODE_ERR_PARAM = 1;
    public final static int CHECK_CODE_ERR_NOT_WIFI = 2;
    public final static int CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME = 5;//短期内已经执行过更新操作
    public final static int CHECK_CODE_SUCC_NO_UPDATE = 8;//不需要更新
    public final static int CHECK_CODE_SUCC_CAN_UPDATE = 10;//需要更新
    public final static int CHECK_CODE_ERR_RESP_NULL = 11;//返回包为空
    public final static int CHECK_CODE_ERR_RESP_PARSE_ERROR = 12;//解析出错
    public final static int CHECK_CODE_ERR_RESP_RET_ERROR = 13;
    public final static int CHECK_CODE_ERR_RESP_NO_URL = 14;//后台没有返回URL
    public final static int CHECK_CODE_ERR_URL_WITHOUT_BID = 15;//URL中没有业务ID
    public final static int CHECK_CODE_ERR_NETWORK_CHANNEL_ERROR = 16;//网络模块报错
    public final static int CHECK_CODE_ERR_RESP_SUBRET_ERROR = 17;
    public final static int CHECK_CODE_LOCAL_EXIST = 18;//本地已存在离线包

    /**
     * Download result codes, where 0 means success and each other value names one failure stage.
     */
    public static final int DOWNLOAD_CODE_SUCCESS = 0;
    public static final int DOWNLOAD_CODE_ERROR_UNPACK = 1;
    public static final int DOWNLOAD_CODE_ERROR_PATCH = 2;
    public static final int DOWNLOAD_CODE_ERROR_DECRYPT = 3;              // 解密失败
    public static final int DOWNLOAD_CODE_ERROR_OUTER_UNPACK = 4;
    public static final int DOWNLOAD_CODE_ERROR_S_FAIL = 5;
    public static final int DOWNLOAD_CODE_ERROR_FULL_PACKAGE_CHECK_FAIL = 6;
    public static final int DOWNLOAD_CODE_ERROR_PATCH_DUPLICATE = 7;
    public static final int DOWNLOAD_CODE_ERROR_FILE_PATH = 8;
    public static final int DOWNLOAD_CODE_OFFLINE_PACKAGE_PARSE = 9;


    /**
     * State markers pairing a begin and an end value for the check phase and for the download
     * phase.
     */
    public static final int OFFLINE_STATE_CHECK_UPDATE_BEGIN = 1;
    public static final int OFFLINE_STATE_CHECK_UPDATE_END = 2;

    public static final int OFFLINE_STATE_DOWNLOAD_BEGIN = 3;
    public static final int OFFLINE_STATE_DOWNLOAD_END = 4;

    /**
     * Null until init runs, so any method calling getLogger().info before init throws.
     */
    private static Logger logger;

    //业务id
    public static final String _BID = "_bid";
    public static final String _BIDS = "_bids";

    /**
     * Static and replaced by each constructor call, so all instances delegate to whichever engine
     * was built last.
     */
    private static OfflineManagerImpl updater;

    /**
     * Set by init and read by the constructor; constructing before init passes null to the engine.
     */
    public static OfflineConfig sConfig;

    /**
     * Stores the application context rather than the given one, so a short-lived context such as
     * an Activity is not held by the static field.
     */
    public OfflineManager(Context context) {
        sAppContext = context.getApplicationContext();
        updater = new OfflineManagerImpl(sAppContext, sConfig);
    }

    public static Context sAppContext;

    public static Logger getLogger() {
        return logger;
    }

    /**
     * 离线模块自动释放文件
     *
     * @param context context
     */
    private static void clearOfflineData(final Context context) {
        // Asks the package store to release its preset resources, queued rather than run inline.
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                OfflinePkgStore.getInstance().releasePresetResources(context);
            }
        });
    }

    /**
     * 删除所有离线包
     *
     * @param context  context
     * @param callback 回调
     */
    public static void deleteAllOfflineData(final Context context, final SimpleCallback<Integer> callback) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Starts true and only flips on a failed delete; an empty directory path counts as
                // nothing to delete, not as a failure.
                boolean success = true;
                String bizRootDir = OfflinePkgStore.getInstance().getBizRootDir(context, "0");
                if (!TextUtils.isEmpty(bizRootDir) && !DataUtils.deleteDir(bizRootDir, false)) {
                		success = false;
                }
                String weAppRootDir = OfflinePkgStore.getInstance().getBaseDir(context, "0");
                // The success check skips the second delete once the first has failed. For
                // example, if the business root fails, the base directory is left untouched and
                // the callback gets -1.
                if (!TextUtils.isEmpty(weAppRootDir) && success && !DataUtils.deleteDir(weAppRootDir, false)) {
               	  success = false;
                }

                if (callback != null) {
                    // 0 means every attempted delete succeeded; -1 means one failed.
                    callback.callback(success ? 0 : -1);
                }
            }
        });
    }

    /**
     * 删除指定业务
     *
     * @param bids 业务id集合
     */
    public static List<String> deleteBiz(Context context, List<String> bids) {
        List<String> ret = new ArrayList<String>();
        // Null or empty input returns a new empty list instead of null.
        if (bids == null || bids.size() == 0) {
            return ret;
        }
        for (String id : bids) {
        		// The result only gathers bids the store reports as ready. For input [a, b] where
        		// only b is ready, the call returns [b]; a bid listed twice and ready is returned
        		// twice.
        		boolean bidReady = OfflinePkgStore.getInstance().isBidReady(context, id);
            if ( bidReady) {
                ret.add(id);
            }
            getLogger().info("deleteBiz, ret={} bids={}", bidReady, id);
        }
        return ret;
    }

    /**
     * 删除指定业务，回调0代表删除成功
     *
     * @param context  context
     * @param bid      业务id
     * @param callback 回调，错误码
     */
    public static void deleteBiz(final Context context, final String bid, final SimpleCallback<Integer> callback) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
        			// Runs when the posted task runs; the callback gets 0 when the store reports
        			// the bid ready and -1 otherwise.
        			boolean ret = OfflinePkgStore.getInstance().isBidReady(context, bid);
                if (callback != null) {
                    callback.callback(ret ? 0 : -1);
                }
                getLogger().info("deleteBiz, ret={} bid={}", ret, bid);
            }
        });
    }

    /**
     * 获取业务的配置信息
     *
     * @param context  context
     * @param bid      业务id
     * @param callback 回调
     */
    public static void getBizConfig(final Context context, final String bid, final SimpleCallback<JSONObject> callback) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
        			// The config object is passed to the callback exactly as the store returns it.
        			JSONObject config = OfflinePkgStore.getInstance().getBizConfig(context, bid);
                if (callback != null) {
                    callback.callback(config);
                }
                getLogger().info("getBizConfig, bid={} config={}", bid, config);
            }
        });
    }

    /**
     * 获取缓存的业务更新时间
     *
     * @param context  context
     * @param bid      业务id
     * @param callback 时间戳
     */
    public static void getBizUpdateTime(final Context context, final String bid, final SimpleCallback<Long> callback) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
        			// Reads from the state store, which is keyed only by bid, so the context
        			// argument is not used here.
        			long updateTime = OfflineStateStore.getInstance().getUpdateTime(bid);
                if (callback != null) {
                    callback.callback(updateTime);
                }
                getLogger().info("getBizUpdateTime, time={} bid={}", updateTime, bid);
            }
        });
    }

    /**
     * 获取离线包版本号
     */
    public static String getBizVersion(final Context context, final String bid) {
        // Runs on the caller's thread, unlike the callback overload, and turns the int version
        // into decimal text; a stored version 12 becomes "12".
        int version = OfflinePkgStore.getInstance().getBizVersion2(context, bid);
        getLogger().info("getBizVersion, bid={} version={}", bid, version);
        return version + "";
    }

    /**
     * 获取离线包版本号
     */
    public static void getBizVersion(final Context context, final String bid, final SimpleCallback<String> callback) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
        			int version = OfflinePkgStore.getInstance().getBizVersion2(context, bid);
                if (callback != null) {
                    callback.callback(version + "");
                }
                getLogger().info("getBizVersion, bid={} version={}", bid, version);
            }
        });
    }

    /**
     * 解析出第一个 Business Id, 获取失败返回null
     */
    public static String getBusinessId(final String packageId) {
        // Only the first parsed id is returned; a null or empty parse result gives null.
        List<String> ret = BidParser.parse(packageId);
        if (ret != null && ret.size() > 0) {
            return ret.get(0);
        }
        return null;
    }

    public static void getLocalOfflineVersions(final Context context, final SimpleCallback<String> callback) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
        			// The versions string is passed on unchanged, whatever format the store uses.
        			String versions = OfflinePkgStore.getInstance().getLocalOfflineVersions(context);
                if (callback != null) {
                    callback.callback(versions);
                }
                getLogger().info("getLocalOfflineVersions, versions={}", versions);
            }
        });
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public static void init(Context context, OfflineConfig config) {
        // Fails fast on a null context or config, before any shared static state changes.
        if (context == null) {
            throw new IllegalArgumentException("init: 'context' must not be null!");
        }
        if (config == null) {
            throw new IllegalArgumentException("init: 'config' must not be null!");
        }
        sAppContext = context.getApplicationContext();
        sConfig = config;
        logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "OfflineManager");
        // Protocol type 1 stores 0 under profile key 2045; any other type stores 1.
        if (config.getProtocalType() == 1) {
            ProfileManager.getKeyValueProfileService().setKVProfileInt(2045, 0);
        } else {
            ProfileManager.getKeyValueProfileService().setKVProfileInt(2045, 1);
        }
        // Queues the preset-resource release, so it may still be pending when init returns.
        clearOfflineData(context);
        // Starts the push receiver with the app context, the config's shark field and its push
        // download mode.
        new SharkPushReceiver(sAppContext, config.shark,config.getDownloadModeOnPush());
    }

    /**
     * 注册推送插入器，第一个参数必须是一个IUpdateInfoPusher的实现，第二个必须是BaseUpdateInfoListener的子类
     *
     * @param pusher   推送器
     * @param listener 实现类的子类
     */
    @Deprecated
    public static void registerUpdateInfoPush(IUpdateInfoPusher pusher, BaseUpdateInfoListener listener) {
        // A null pusher or listener makes the call return silently, with nothing registered.
        if (pusher == null || listener == null) {
            return;
        }
        pusher.registerPush(listener);
    }

    /**
     * 释放指定业务的资源文件
     *
     * @param bid bid
     */
    @Deprecated
    public static void releaseBizFromAssets(final Context context, final String bid, final SimpleCallback<Integer> callback) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Copies the bid's files out of assets; the callback gets 0 on success and -1 on
                // failure.
                boolean ret = OfflinePkgStore.getInstance().releaseBizFromAssets(context, bid);
                if (callback != null) {
                    callback.callback(ret ? 0 : -1);
                }
            }
        });
    }


    /**
     * 检测所有更新
     */
    public void checkAllUpdate(UpdateSetting updateSetting, final IOfflineUpdateCallback updateCallback) {
        // Uses the shared static engine, so a constructor must have run first.
        updater.checkAllUpdates(updateSetting, updateCallback);
    }


    /**
     * 根据业务配置检查更新、下载
     *
     * @param businesOfflineConfig 业务配置
     * @param updateSetting        更新配置
     * @param updateCallback       更新回调
     */
    public void checkCustomUpdate(OfflinePkg businesOfflineConfig, UpdateSetting updateSetting, final IOfflineUpdateCallback updateCallback) {
        // A plain web load, not a mini-app one, for a single package config.
        LoadOptions options = new LoadOptions();
        options.weApp = false;
        updater.checkUpdate(businesOfflineConfig, updateSetting, options, updateCallback);
    }

    /**
     * 根据业务配置检查更新、下载
     *
     * @param businesOfflineConfigs 业务配置
     * @param updateSetting         更新配置
     * @param updateCallback        更新回调
     */
    public void checkCustomUpdate(List<OfflinePkg> businesOfflineConfigs, UpdateSetting updateSetting, final IOfflineUpdateCallback updateCallback) {
        LoadOptions options = new LoadOptions();
        options.weApp = false;
        // The list form goes through checkUpdateInternal with the fixed argument 2, while the
        // single form calls checkUpdate.
        updater.checkUpdateInternal(businesOfflineConfigs, updateSetting, 2, options, updateCallback);
    }

    /**
     * 通过业务Id检查并更新
     *
     * @param bid            业务id
     * @param updateSetting  更新配置
     * @param updateCallback 更新回调
     */
    public void checkLatestUpdate(String bid, UpdateSetting updateSetting, final IOfflineUpdateCallback updateCallback) {
        // A single bid goes to checkLatestUpdate and a list goes to checkLatestUpdateByBids.
        updater.checkLatestUpdate(bid, updateSetting, updateCallback);
    }

    /**
     * 根据业务id检查更新
     *
     * @param bids           业务id
     * @param updateSetting  更新配置
     * @param updateCallback 更新回调
     */
    public void checkLatestUpdate(List<String> bids, UpdateSetting updateSetting, IOfflineUpdateCallback updateCallback) {
        updater.checkLatestUpdateByBids(bids, updateSetting, updateCallback);
    }

    /**
     * 从url中解析出业务id，触发更新
     *
     * @param url            包含业务id的url
     * @param updateSetting  更新配置
     * @param updateCallback 更新回调
     */
    public void checkUpdateByUrl(String url, UpdateSetting updateSetting, final IOfflineUpdateCallback updateCallback) {
        // The engine extracts the bid from the URL itself.
        updater.checkUpdateByUrl(url, updateSetting, updateCallback);
    }

    /**
     * 获取离线包的路径
     */
    public String getOfflinePath(Context context, String bid) {
        // Reads the store directly without the engine, so it works before any constructor call.
        return OfflinePkgStore.getInstance().getBizPath(context, bid);
    }

    /**
     * 加载离线包
     *
     * @param offlinePkg        需要更新的业务
     * @param callback 更新回调
     */
    public void loadOfflinePkg(OfflinePkg offlinePkg, AbsLoadUrlCallback callback) {
        // Same engine call as openWeAppId; the two differ only in the weApp flag, here false.
        LoadOptions options = new LoadOptions();
        options.weApp = false;
        updater.loadUrl(offlinePkg, options, callback);
    }

    /**
     * 异步加载url对应的离线包
     *
     * @param url      url
     * @param callback 回调
     */
    public void loadUrlAysn(String url, final SimpleCallback<String> callback) {
       // The callback receives a String result from the engine.
       updater.loadUrlAsync(url, callback);
    }

    /**
     * 以小程序方式加载离线包
     *
     * @param offlinePkg        离线包
     * @param callback 更新回调
     */
    public void openWeAppId(OfflinePkg offlinePkg, AbsLoadUrlCallback callback) {
        LoadOptions options = new LoadOptions();
        // weApp true asks the engine to load the package as a mini app.
        options.weApp = true;
        updater.loadUrl(offlinePkg, options, callback);
    }


    /**
     * 离线包拦截器
     */
    public TMFWebResourceResponse shouldInterceptRequest(String urlString) {
        // Returns the engine's response for the URL, so callers can serve offline content instead
        // of the network.
        return updater.shouldInterceptRequest(urlString);
    }
}
