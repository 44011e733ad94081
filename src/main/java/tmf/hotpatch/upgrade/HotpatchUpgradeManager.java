/*
 * Keeps a local record of patches pushed by cloud commands, downloads and installs them, reports
 * each stage's outcome back to the command service, and removes revoked or expired patches.
 * Command pushes arrive in conchPushListener and are routed to handleTinkerUpdate or
 * handleTinkerDelete. Those methods and most other file work run on a single HandlerThread, so
 * reads and rewrites of the patch config file happen in order. downloadAndInstallPatch walks the
 * saved entries and starts downloads; the HotPatchManager download and merge callbacks then report
 * per-patch results. On start, reportLoadedPatches and deleteInvalidPatches use the same file to
 * report the load result and drop stale patches, restarting the process only while the app is in
 * the background.
 */
package tmf.hotpatch.upgrade;

import Protocol.MConch.Conch;
import Protocol.MConch.NewCommonConchArgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.conch.api.JceStructUtil;
import com.tencent.tmf.hotpatch.api.application.HotpatchApplication;
import com.tencent.tmf.hotpatch.impl.receiver.NetWorkStateReceiver;
import com.tencent.tmf.hotpatch.impl.utils.FileUtil;
import com.tencent.tmf.hotpatch.impl.utils.NetUtils;
import com.tencent.tmf.hotpatch.impl.utils.SpUtils;
import com.tencent.tmf.hotpatch.impl.utils.Utils;
import com.tencent.tmf.hotpatch.api.Protocol.HotPatchInfo;
import com.tencent.tmf.hotpatch.api.Protocol.HotPatchPushInfo;
import com.tencent.tmf.hotpatch.api.Protocol.HotPatchPushInfoVec;
import com.tencent.tmf.hotpatch.api.HotPatchManager;
import com.tencent.tmf.hotpatch.api.HotpatchPushConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 热补丁升级管理: 处理补丁推送云指令, 下载安装补丁, 上报加载结果, 清理无效/过期补丁
 */
public class HotpatchUpgradeManager {
    /**
     * Log tag for the whole class; logInfo also writes under this tag, not under the tag passed to
     * it.
     */
    private static final String TAG = "TmfHotPatch_OldProtocol";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public volatile static HotpatchUpgradeManager sInstance;
    /**
     * Source of the Context, the IShark used by the command service, and the optional user
     * listener that download and merge callbacks are forwarded to.
     */
    public HotpatchPushConfig config;
    /**
     * Replaced with a new receiver on every registerNetworkListener call.
     */
    public NetWorkStateReceiver networkReceiver;
    /**
     * Bound to the "tmf-hotpath-upgrade" looper; most reads and writes of the patch config file
     * are posted here so they run one at a time.
     */
    public Handler handler = null;
    /**
     * Directory on external storage that is wiped when the app version changes.
     */
    public String patchDir = null;
    /**
     * Path of the serialized HotPatchPushInfoVec that holds every known patch entry and its state.
     */
    public String patchConfigPath = null;
    /**
     * Cached manifest Tinker ID; empty until getTinkerId finds one.
     */
    public String tinkerId = "";
    public IConchService conchService = null;
    /**
     * Set inside the posted init task so that task's work runs at most once.
     */
    public boolean initialized = false;

    public HotpatchUpgradeManager(HotpatchPushConfig config) {
        this.config = config;
        // The patch list lives in internal storage under the app's files directory.
        patchConfigPath = config.mContext.getFilesDir().getAbsolutePath() + File.separator + "patch_conch.dat";

        patchDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + config.mContext.getPackageName()
                + File.separator + "Patch";

        conchService = ConchService.with(ConchConfig.builder(config.mContext)
                .setIShark(config.mIShark)
                .build());

        // The thread is started before its looper is read, because getLooper waits for a started
        // thread.
        HandlerThread handlerThread = new HandlerThread("tmf-hotpath-upgrade");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                // CHECK_PATCH_INDATABASE carries arg1 == 1 when the user is active (which lifts
                // the retry cap) and a log label in obj.
                switch (msg.what) {
                    case CHECK_PATCH_INDATABASE :
                        String from = "";
                        boolean userActive = false;
                            try {
                                userActive = 1 == msg.arg1;
                                // String.valueOf turns a null obj into "null", so from is never
                                // null here.
                                from = String.valueOf(msg.obj);
                            } catch (Exception ex) {
                            }
                            downloadAndInstallPatch(userActive, from);
                        break;
                }
            }
        };

        // The WiFi receiver is registered at construction; downloadAndInstallPatch later removes
        // it when no saved patch waits for WiFi.
        registerNetworkListener();
        // 初始化
        initialize();
    }

    /**
     * Only the config from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static HotpatchUpgradeManager getInstance(final HotpatchPushConfig config) {
        if (sInstance == null) {
            synchronized (HotpatchUpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new HotpatchUpgradeManager(config);
                }
            }
        }

        return sInstance;
    }

    /**
     * Writes message at info level under TAG.
     */
    public static void logInfo(String tag, String message) {
        Log.i(TAG, message);
    }

    /**
     * Message code for the delayed download check; downloadAndInstallPatch removes any pending one
     * each time it runs.
     */
    private static final int CHECK_PATCH_INDATABASE = 0x01;

    /**
     * 初始化: 清理旧版本缓存, 上报补丁加载结果, 删除无效/过期补丁, 注册云指令监听
     */
    public void initialize() {
        // Startup work: version check, load report, cleanup, first download check and command
        // registration, all on the handler thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(initialized)
                    return;

                initialized = true;
                logInfo(TAG, "HotpatchUpgradeManager初始化");

                // Fills the tinkerId cache before any push needs it for parseFromConch.
                getTinkerId();
                // 如果patch版本号信息不同,则删除patch配置文件
                PackageManager packageManager = config.mContext.getPackageManager();
                String currentPatchVersion = null;
                String cachedPatchVersion = null;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(config.mContext.getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;
                    String versionName = packageInfo.versionName;
                    // For example versionName "2.3" and versionCode 45 give "2.3_45".
                    currentPatchVersion = "" + versionName + "_" + versionCode;
                    // The stored value defaults to the current version, so a first run with
                    // nothing stored compares equal and deletes nothing.
                    cachedPatchVersion = (String) SpUtils.get(config.mContext, "key_tinker_patch_version_changed", currentPatchVersion);
                } catch (Throwable ex) {
                }

                // Example: stored "2.3_45", current "2.4_46", so the config file and patch
                // directory are deleted and "2.4_46" is stored. If getPackageInfo failed, both
                // values stay null and nothing is deleted.
                if (!TextUtils.equals(currentPatchVersion, cachedPatchVersion)) {

                    try {
                        Log.i(TAG, "[初始化阶段]删除旧版本(" + cachedPatchVersion + ")的缓存信息, 当前版本(" + currentPatchVersion + ")");
                        // 删除patch配置文件
                        FileUtil.delete(patchConfigPath);
                        // 删除patch目录下所有文件
                        FileUtil.deleteDirectory(patchDir);
                    } catch (Throwable ex) {

                    }
                    SpUtils.put(config.mContext, "key_tinker_patch_version_changed", currentPatchVersion);
                }

                // 在Handler线程中回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化上报补丁加载的结果Conch
                        reportLoadedPatches();

                        // Sets the Tinker upgrade retry limit to 15 before any download is started
                        // from this class.
                        UpgradePatchRetry.getInstance(config.mContext).setMaxRetryCount(15);

                        // 删除过期和删除的补丁
                        deleteInvalidPatches("[初始化检查过期补丁]");

                        // 总是注册屏幕关闭广播的监听
                        registerBackgroundListener("[监听退出页面]");

                        // 延时20秒检查下载
                        {
                            // arg1 is 1 when the app is in the foreground at this moment, so a
                            // foreground start ignores the background retry cap.
                            Message msg = Message.obtain();
                            msg.what = CHECK_PATCH_INDATABASE;
                            msg.arg1 = Utils.isBackground() ? 0 : 1;
                            msg.obj = "[初始化检查下载]";
                            handler.sendMessageDelayed(msg, 20 * 1000);
                        }
                        // init Conch Service cmdid and callbacks
                        conchService.registerConchPush(6009, conchPushListener);
                        conchService.registerConchPush(6014, conchPushListener);
                        conchService.registerConchPush(6149, conchPushListener);
                        conchService.registerConchPush(6198, conchPushListener);
                        Log.i(TAG, "[初始化阶段]注册补丁推送云指令ECID_TinkerUpdate6009, ECID_TinkerDelete6014");
                    }
                });
            }
        };
        // 稍微延迟执行
        handler.postDelayed(task, 5);
        // Each callback goes to the user's listener first, then to the command service for the
        // matching saved entry.
        HotPatchManager.getInstance().setHotPatchListener(new HotPatchManager.HotpatchListener() {
            @Override
            public void onDownloadCallback(HotPatchInfo downloadPatchedInfo, int result) {
                // 调用用户回调
                if (config != null && config.mHotpatchListener != null) {
                    config.mHotpatchListener.onDownloadCallback(downloadPatchedInfo, result);
                }

                // 根据补丁信息读取云指令配置
                if (downloadPatchedInfo == null) {
                    // Without patch info there is nothing to match against the saved entries.
                    return;
                }

                // 在Handler线程中读取, 与写补丁配置文件的调用同一线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 读取缓存的补丁配置
                        HotPatchPushInfoVec patchVec = loadPatchInfoFromFile("[下载补丁]");
                        // 判断云指令的补丁配置是否正确
                        if (patchVec != null && patchVec.infoVec != null && patchVec.infoVec.size() > 0) {
                            // 遍历下载补丁
                            for (HotPatchPushInfo pushInfo : patchVec.infoVec) {
                                if (pushInfo == null) {
                                    continue;
                                }

                                // 判断是否同一个补丁
                                if (TextUtils.equals(downloadPatchedInfo.mPatchBaseID, pushInfo.patchBaseId)
                                        && TextUtils.equals(downloadPatchedInfo.mPatchFileMD5, pushInfo.patchFileMd5)) {
                                    // 上报下载结果
                                    reportPatchConchResult(pushInfo, 11, 0 == result ? 1 : 2);
                                }
                            }
                        } else {
                            Log.i(TAG, "[下载补丁]没有补丁信息");
                        }
                    }
                });
            }

            @Override
            public void onMergeCallback(HotPatchInfo downloadPatchedInfo, int result) {
                // 调用用户回调
                if (config != null && config.mHotpatchListener != null) {
                    config.mHotpatchListener.onMergeCallback(downloadPatchedInfo, result);
                }

                // 根据补丁信息读取云指令配置
                if (downloadPatchedInfo == null) {
                    return;
                }

                // 读取缓存的补丁配置
                HotPatchPushInfoVec patchVec = loadPatchInfoFromFile("[合并补丁]");
                // 判断云指令的补丁配置是否正确
                if (patchVec != null && patchVec.infoVec != null && patchVec.infoVec.size() > 0) {
                    // 遍历下载补丁
                    for (HotPatchPushInfo pushInfo : patchVec.infoVec) {
                        if (pushInfo == null) {
                            continue;
                        }

                        // 判断是否同一个补丁
                        if (TextUtils.equals(downloadPatchedInfo.mPatchBaseID, pushInfo.patchBaseId)
                                && TextUtils.equals(downloadPatchedInfo.mPatchFileMD5, pushInfo.patchFileMd5)) {
                            // 上报合并结果
                            reportPatchConchResult(pushInfo, 12, result);
                        }
                    }
                } else {
                    Log.i(TAG, "[合并补丁]没有补丁信息");
                }
            }
        });
    }

    // callback
    public IConchService.IConchPushListener conchPushListener = new IConchService.IConchPushListener() {
        @Override
        public void onRecvPush(final IConchService.ConchPushInfo pushInfo) {
            // null check
            int conchCmdID = 0;
            if (pushInfo == null || pushInfo.mConch == null) {
                Log.e(TAG, "收到云指令的数据为空");
                return;
            } else {
                // For a revocation the revoked command's ID is used, so revoking a 6009 or 6198
                // push reaches handleTinkerUpdate, which then takes its revoke branch.
                if (pushInfo.mRevokeInfo == null) {
                    conchCmdID = pushInfo.mConch.cmdId;
                } else {
                    conchCmdID = pushInfo.mRevokeInfo.mRevokeCmdId;
                    // 回滚
                }
            }

            // IDs not listed are ignored.
            switch (conchCmdID) {
                case 6149:
                    onDefaultConch(pushInfo);
                    break;
                case 6009:
                case 6198:
                    // 补丁推送
                    handleTinkerUpdate(pushInfo);
                    break;
                case 6014:
                    handleTinkerDelete(pushInfo);
                    break;
            }
        }
    };

    /**
     * Handles both a new patch push and the revocation of an earlier one. A push is validated on
     * the calling thread and then merged into the saved list on the handler thread.
     */
    public final void handleTinkerUpdate(final IConchService.ConchPushInfo pushInfo) {
        Log.i(TAG, "[补丁推送]收到补丁推送云指令ECID_TinkerUpdate6009, taskId = " + pushInfo.mTaskId);
        // 检查是否push回滚指令
        if (pushInfo.mRevokeInfo != null) {
            try {
                Log.i(TAG, "[云指令回滚]收到回滚指令");
                // 上报
                reportConchTaskResult(pushInfo, 1, 1);
                // 处理回滚
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // 默认上报结果: 没找到补丁配置
                            int result = 5;
                            HotPatchPushInfoVec patchVec = loadPatchInfoFromFile("[云指令回滚][读取历史数据]");
                            // 判断云指令的补丁配置是否正确
                            if (patchVec != null && patchVec.infoVec != null && patchVec.infoVec.size() > 0) {
                                boolean changed = false;
                                // 遍历配置的补丁
                                for (HotPatchPushInfo cachedPatchInfo : patchVec.infoVec) {
                                    // 判断补丁是否需要回滚
                                    if (cachedPatchInfo.conchCmdId == pushInfo.mRevokeInfo.mRevokeCmdId &&
                                            cachedPatchInfo.conchCmdSeqno == pushInfo.mRevokeInfo.mRevokeConchSeqno) {
                                        // 标记补丁无效, 然后由下面的统计逻辑删除补丁文件
                                        cachedPatchInfo.patchValidEndTime = 1;
                                        changed = true;
                                    }
                                }

                                // If nothing matched, result stays 5.
                                if (changed) {
                                    // 修改记录
                                    result = writePatchInfo(patchVec);
                                    Log.i(TAG, "[云指令回滚]修改补丁配置信息" + (0 == result ? "成功" : "失败"));
                                    // 删除补丁包
                                    if (0 == result) {
                                        result = 1;
                                        deleteInvalidPatches("[云指令回滚]");
                                    } else {
                                        result = 4;
                                    }
                                } else {
                                    Log.i(TAG, "[云指令回滚]没找到对应的补丁配置信息");
                                }
                            } else {
                                Log.i(TAG, "[云指令回滚]没找到补丁配置信息");
                            }
                            // 上报执行结果
                            reportConchTaskResult(pushInfo, 3, result);
                        } catch (Throwable e) {
                            // 上报
                            reportConchTaskResult(pushInfo, 3, 2);
                            Log.i(TAG, "[云指令回滚]回滚补丁/插件异常: " + Log.getStackTraceString(e));
                        }
                    }
                });
            } catch (Throwable e) {
                Log.e(TAG, "[云指令回滚]发生异常, 上报解析云指令失败: " + Log.getStackTraceString(e));
            }
            // Returning here keeps a revocation from being parsed as a new patch.
            return;
        }

        // 解析推送指令
        try {
            Log.i(TAG, "[补丁推送]收到推送指令");
            // 新建一个HotPatchPushInfo, 其parseFromConch函数会检查解析云指令是否合法
            final HotPatchPushInfo info = new HotPatchPushInfo();

            // parseFromConch fills info and returns 0 when the command is valid; -2 means the base
            // ID does not match this host's Tinker ID.
            int ret = info.parseFromConch(pushInfo, getTinkerId(), "[补丁推送]");
            if (ret == 0) {
                logInfo(TAG, "[补丁推送]上报云指令结果(" + pushInfo.mTaskId + "): 收到云指令-成功, 云指令合法");
                // Phase 1 result 1 means received and valid; phase 1 result 3 below means received
                // but invalid.
                reportConchTaskResult(pushInfo, 1, 1);
                reportFeature(500195, String.format("%d,%d", pushInfo.mTaskId, 1));
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("[补丁推送]上报云指令结果(").append(pushInfo.mTaskId).append("): 收到云指令-失败, ");
                // A base ID mismatch gets its own log text; other codes are logged as is.
                if (ret == -2) {
                    sb.append("指令中母版ID错误（和当前宿主不一致").append(getTinkerId()).append("）");
                } else {
                    sb.append("云指令不合法, result=").append(ret);
                }
                logInfo(TAG, sb.toString());
                reportConchTaskResult(pushInfo, 1, 3);
                reportFeature(500195, String.format("%d,%d,%d", pushInfo.mTaskId, 3, ret));
                return;
            }

            // 处理推送指令
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 判断云指令的补丁配置是否正确
                        HotPatchPushInfoVec outVec = new HotPatchPushInfoVec();
                        outVec.infoVec = new ArrayList<HotPatchPushInfo>();
                        long oldPatchTaskID = 0;
                        // A missing or unreadable file yields null, and the push then becomes the
                        // only entry.
                        HotPatchPushInfoVec inVec = loadPatchInfoFromFile("[补丁推送][读取历史数据]");
                        if (inVec != null && inVec.infoVec != null && inVec.infoVec.size() > 0) {
                            // 遍历配置的补丁, 查找有没有同类型的
                            for (HotPatchPushInfo existInfo : inVec.infoVec) {
                                // Example: saved entry type 1 name 7 version 3. A push of version
                                // 4 (or 3) drops the saved entry and adds the new one. A push of
                                // version 2 keeps the saved entry, records its task ID and is
                                // rejected below.
                                if (info.patchType == existInfo.patchType && info.patchName == existInfo.patchName) {
                                    // 是同一个插件的同类型补丁, 不保存低版本的旧补丁
                                    if (info.patchVer >= existInfo.patchVer) {
                                        continue;
                                    }
                                    // 推送的补丁版本比已有的旧
                                    oldPatchTaskID = existInfo.conchTaskId;
                                }
                                outVec.infoVec.add(existInfo);
                            }
                        }
                        // Rejection is reported as phase 3 result 3 and the file is not rewritten.
                        if (oldPatchTaskID > 0) {
                            logInfo(TAG, "[补丁推送]上报云指令结果("+pushInfo.mTaskId+"): 收到云指令-失败, 推送的补丁版本比当前版本旧");
                            // 上报 执行云指令结果
                            reportConchTaskResult(pushInfo, 3, 3);
                            reportFeature(500195, String.format("%d,%d,%d,%d",
                                    pushInfo.mTaskId, 3, -3, oldPatchTaskID));
                        } else {
                            // Entries of other types or names are kept, and the new entry goes
                            // last.
                            outVec.infoVec.add(info);
                            int result = writePatchInfo(outVec);
                            Log.i(TAG, "[补丁推送]保存补丁配置文件" + (0 == result ? "成功" : "失败"));
                            if (result == 0) {
                                logInfo(TAG, "[补丁推送]上报云指令结果(" + pushInfo.mTaskId + "): 执行云指令-成功");
                                // 上报 执行云指令结果
                                reportConchTaskResult(pushInfo, 3, 1);
                                reportFeature(500196, String.format("%d,%d", pushInfo.mTaskId, 1));
                                // 开始下载补丁
                                downloadAndInstallPatch(false, "[补丁推送]");
                            } else {
                                logInfo(TAG, "[补丁推送]上报云指令结果(" + pushInfo.mTaskId + "): 执行云指令-失败, 写入配置到sdcard失败");
                                // 上报 执行云指令结果
                                reportConchTaskResult(pushInfo, 3, 4);
                                reportFeature(500196, String.format("%d,%d,%d", pushInfo.mTaskId, 4, result));
                            }
                        }
                    } catch (Throwable e) {
                        // 上报 执行云指令结果
                        logInfo(TAG, "[补丁推送]上报云指令结果("+pushInfo.mTaskId+"): 执行云指令-失败, 发生异常: " + Log.getStackTraceString(e));
                        reportConchTaskResult(pushInfo, 3, 2);
                        reportFeature(500196, String.format("%d,%d,%s", pushInfo.mTaskId, 2, e.getMessage()));
                    }
                }
            });
        } catch (Throwable e) {
            logInfo(TAG, "[补丁推送]上报云指令结果("+pushInfo.mTaskId+"): 收到云指令-失败，解析云指令异常: " + Log.getStackTraceString(e));
            // 上报
            reportConchTaskResult(pushInfo, 1, 2);
            reportFeature(500195, String.format("%d,%d,%s", pushInfo.mTaskId, 2, e.getMessage()));
        }
    }

    /**
     * Command 6149 is routed here and ignored.
     */
    public final void onDefaultConch(final IConchService.ConchPushInfo pushInfo) {
        // 默认指令不做处理
    }

    /**
     * Marks saved patches as invalid on a delete command and then removes them through
     * deleteInvalidPatches, all on the handler thread.
     */
    public final void handleTinkerDelete(final IConchService.ConchPushInfo pushInfo) {
        // 检查是否Push删除指令
        if (pushInfo == null || pushInfo.mConch == null) {
            Log.e(TAG, "[推送删除]指令参数为空，不合法");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 解析推送指令
                    NewCommonConchArgs args = JceStructUtil.getJceStruct(pushInfo.mConch.params,
                            new NewCommonConchArgs(), false);
                    Log.i(TAG, "---------------------------");
                    // A null newParam or fewer than two entries throws here or below, and the
                    // catch reports phase 3 result 2.
                    for (int i = 0; i < args.newParam.size(); i++) {
                        Log.i(TAG, "云指令参数[" + i + "] = " + args.newParam.get(i));
                    }
                    Log.i(TAG, "---------------------------");
                    // 删除补丁类型
                    Integer delType = Integer.valueOf(args.newParam.get(0));
                    // 删除补丁名称
                    Integer delName = Integer.valueOf(args.newParam.get(1));

                    // 打印解析的补丁信息
                    Log.i(TAG, "[推送删除]删除类型 = " + (delType == 99 ? "删除所有" : (delType == 1 ? "删除补丁" : "未知" + delType)));
                    Log.i(TAG, "[推送删除]删除名称 = " + delName);
                    Log.i(TAG, "[推送删除]上报云指令结果(" + pushInfo.mTaskId + "): 执行云指令-成功");

                    // Success is reported before the saved list is checked, so it is sent even
                    // when nothing matches.
                    reportConchTaskResult(pushInfo, 3, 1);
                    reportFeature(500196, String.format("%d,%d", pushInfo.mTaskId, 1));
                    // 读取缓存的补丁配置
                    HotPatchPushInfoVec patchVec = loadPatchInfoFromFile("[推送删除][读取历史数据]");
                    // 判断云指令的补丁配置是否正确
                    if (patchVec != null && patchVec.infoVec != null && patchVec.infoVec.size() > 0) {
                        boolean changed = false;
                        // 遍历配置的补丁
                        for (HotPatchPushInfo cachedPatchInfo : patchVec.infoVec) {
                            // 判断补丁是否需要删除
                            if (cachedPatchInfo.patchType == 1) {
                                // 删除补丁
                                if (delType == 1 || delType == 99) {
                                    // 标记补丁无效和删除补丁文件
                                    cachedPatchInfo.patchValidEndTime = 1;
                                    changed = true;
                                }
                            }
                        }

                        if (changed) {
                            int result = writePatchInfo(patchVec);
                            Log.i(TAG, "[推送删除]修改补丁配置信息" + (0 == result ? "成功" : "失败"));
                            // 删除补丁包
                            if (result == 0) {
                                // Deletion runs only after the marks were saved, because
                                // deleteInvalidPatches reads them from the file.
                                deleteInvalidPatches("[推送删除]");
                            }
                        } else {
                            Log.i(TAG, "[推送删除]没找到对应的补丁配置信息");
                        }
                    } else {
                        Log.i(TAG, "[推送删除]没找到补丁配置信息");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "[推送删除]上报推送结果(" + pushInfo.mTaskId + "): 执行推送-失败, 发生异常: " + Log.getStackTraceString(e));
                    reportConchTaskResult(pushInfo, 3, 2);
                    reportFeature(500196, String.format("%d,%d,%s", pushInfo.mTaskId, 2, e.getMessage()));
                }
            }
        });
    }

    /**
     * Listens for connectivity changes and starts a download check on state 1, which the existing
     * comment below marks as WiFi.
     */
    public final void registerNetworkListener() {
        try {
            unregisterNetworkListener(); // one receiver at a time, or each WiFi event starts several downloads
            IntentFilter filter = new IntentFilter();
            // CONNECTIVITY_CHANGE is the broadcast action string for network state changes.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetWorkStateReceiver();
            config.mContext.registerReceiver(networkReceiver, filter);
            networkReceiver.registNetworkChangeListener(new NetWorkStateReceiver.IOnNetworkChangeListener() {
                @Override
                public void onNetworkChanged(int netWorkState) {
                    // 连上WiFi时检查下载
                    if (1 == netWorkState) {
                        Log.i(TAG, "[连上WiFi]触发检查下载");
                        // userActive false keeps the retry cap in force for downloads started by
                        // network changes.
                        downloadAndInstallPatch(false, "[连上WiFi]");
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "监听网络变化异常：" + e.getMessage());
        }
    }

    /**
     * 注销网络监听
     */
    public final boolean unregisterNetworkListener() {
        try {
            config.mContext.unregisterReceiver(networkReceiver);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Serializes the whole list over the config file under the name "tmfpatch"; callers treat 0 as
     * success.
     */
    public final int writePatchInfo(HotPatchPushInfoVec inVec) {
        // 写入补丁配置文件
        int result = FileUtil.writeWupDataToFile(inVec, "tmfpatch", new File(patchConfigPath));
        return result;
    }

    /**
     * Removes entries marked invalid (patchValidEndTime 1) or past their end time. If the app is
     * in the background it saves the remaining list, cleans a loaded Tinker patch and restarts the
     * process; otherwise it waits for the screen-off receiver.
     */
    public final void deleteInvalidPatches(final String lable) {
        // 读取已下载的补丁信息
        HotPatchPushInfoVec inVec = loadPatchInfoFromFile(lable);
        // 判断云指令的补丁配置是否正确
        if (inVec != null && inVec.infoVec != null && inVec.infoVec.size() > 0) {
            HotPatchPushInfoVec outVec = new HotPatchPushInfoVec();
            outVec.infoVec = new ArrayList<HotPatchPushInfo>();

            // Removal goes through the iterator, so inVec keeps the remaining entries and outVec
            // collects the removed ones.
            Iterator<HotPatchPushInfo> it = inVec.infoVec.iterator();
            while (it.hasNext()) {
                HotPatchPushInfo existInfo = it.next();
                // 判断是否过期
                if (existInfo.patchValidEndTime == 1) {
                    Log.e(TAG, lable + "准备删除无效补丁: "
                            + existInfo.patchType + "|" + existInfo.patchName + "|" + existInfo.patchBaseId + "|" + existInfo.patchVer);
                    outVec.infoVec.add(existInfo);
                    it.remove();
                } else if (existInfo.patchValidEndTime > 0 && System.currentTimeMillis() / 1000 > existInfo.patchValidEndTime) {
                    // 补丁过期
                    Log.e(TAG, lable + "准备删除过期删除补丁: "
                            + existInfo.patchType + "|" + existInfo.patchName + "|" + existInfo.patchBaseId + "|" + existInfo.patchVer);
                    outVec.infoVec.add(existInfo);
                    it.remove();
                }
            }

            // 重新保存新的配置信息
            if (outVec.infoVec.size() > 0) {
                // Cleanup ends in a process restart, so it is done only when the app is not in the
                // foreground.
                if (Utils.isBackground()) {
                    // Writes inVec, which now holds only the entries that stay.
                    int result = writePatchInfo(inVec);
                    Log.i(TAG, lable + "删除无效/过期补丁信息" + (result == 0 ? "成功" : "失败"));
                    for (HotPatchPushInfo patch : outVec.infoVec) {
                        // Only type 1 entries lead to a Tinker clean; other types are dropped from
                        // the file only.
                        if (patch.patchType == 1) {
                            // 开始删除处理
                            Log.i(TAG, lable + "开始删除Tinker补丁");
                            ApplicationLike tinkerApplicationLike = HotpatchApplication.getTinkerApplication();
                            boolean tinkerLoaded = TinkerApplicationHelper.isTinkerLoadSuccess(tinkerApplicationLike);
                            if (tinkerLoaded) {
                                Log.i(TAG, lable + "删除补丁");
                                // Clean is called only when Tinker reports a successful load;
                                // otherwise there is no loaded patch to clean.
                                TinkerApplicationHelper.cleanPatch(tinkerApplicationLike);
                            } else {
                                Log.i(TAG, lable + "未加载补丁，无需删除补丁");
                            }
                        }
                    }
                    // 重启进程
                    HotPatchManager.getInstance().restartProcess();
                } else {
                    // In the foreground the file is not rewritten, so the marked entries are found
                    // again when the screen-off receiver fires.
                    registerBackgroundListener(lable);
                }
            } else {
                Log.i(TAG, lable + "没有需要删除的补丁");
            }
        }
    }

    /**
     * Screen-off receiver; set once and not cleared in this class.
     */
    public BroadcastReceiver backgroundReceiver = null;

    /**
     * 注册关屏监听, 退到后台时删除无效/过期的补丁
     */
    public final boolean registerBackgroundListener(final String label) {

        // Registering only when null means repeated calls add no further receivers; the method
        // returns true either way.
        if (backgroundReceiver == null) {
            // 监听对象为空, 才注册监听
            Log.i(TAG, label + "注册退到后台监听器");
            // 注册监听器
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            backgroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Screen-off alone is not enough; cleanup runs only when Utils.isBackground is
                    // true.
                    boolean status = Utils.isBackground();
                    Log.i(TAG, "[监听退出页面]监听到退出页面或关屏消息 - 不在页面 ? " + status);
                    if (status) {
                        deleteInvalidPatches("[监听退出页面]");
                    }
                }
            };
            config.mContext.registerReceiver(backgroundReceiver, intentFilter);
        }

        return true;
    }

    /**
     * patchState value saved once a patch is seen loaded; downloadAndInstallPatch skips entries in
     * this state.
     */
    private static final int HOTPATCH_CONCH_STATE_LOADED = 3;
    // 上报补丁加载结果
    public final void reportLoadedPatches() {
        // 读取缓存的补丁配置
        HotPatchPushInfoVec inVec = loadPatchInfoFromFile("[上报补丁加载]");
        // 判断云指令的补丁配置是否正确
        if (inVec != null && inVec.infoVec != null && inVec.infoVec.size() > 0) {
            boolean changed = false;

            int loadActive = 0; // 成功 / 失败
            for (HotPatchPushInfo existInfo : inVec.infoVec) {
                if (existInfo.patchType == 1) {
                    // The loaded patch's MD5 is held by HotpatchApplication; a saved entry is the
                    // loaded patch when its MD5 equals it, ignoring case.
                    String newTag = HotpatchApplication.mTinkerMd5;
                    String curTag = existInfo.patchFileMd5;
                    // 比较补丁MD5(忽略大小写), 判断是否为当前成功加载的补丁
                    boolean find = curTag.equalsIgnoreCase(newTag);
                    if (find) {
                        loadActive = 1;
                        // Entries already in state 3 are not reported again, so a success is
                        // reported once per entry.
                        if (existInfo.patchState < HOTPATCH_CONCH_STATE_LOADED) {
                            // 首次加载成功才上报
                            reportPatchConchResult(existInfo, 13, 1);
                        }

                        reportFeature(500199, String.format("%d,%d,%d",
                                existInfo.conchTaskId, loadActive, existInfo.tryCount));
                        // The new state is kept in inVec and only saved by the write below.
                        existInfo.patchState = HOTPATCH_CONCH_STATE_LOADED;
                        changed = true;
                        Log.i(TAG, "[上报补丁加载]上报推送结果(" + existInfo.conchTaskId + "): 加载补丁-成功");
                    } else {
                        // The failure branch does not change state, so the file is rewritten only
                        // when a success was found.
                        loadActive = 2;
                        // A load failure is reported once, at the start after the first download
                        // (tryCount 1); a patch never downloaded has not failed to load.
                        if (existInfo.tryCount==1) {
                            // 首次失败才上报
                            reportPatchConchResult(existInfo,
                                    13,
                                    loadActive);
                        }
                        reportFeature(500199, String.format("%d,%d,%d",
                                existInfo.conchTaskId, loadActive, existInfo.tryCount));
                        Log.i(TAG, "[上报补丁加载]失败尝试次数=" + existInfo.tryCount);
                    }
                    logInfo(TAG, "[补丁加载]上报推送结果(" + existInfo.conchTaskId + "): 加载补丁-"
                            + (loadActive == 1 ? "成功" : "失败(" + existInfo.tryCount+" retry)"));
                }
            }
            if (changed) {
                // 修改记录
                int result = writePatchInfo(inVec);
                Log.i(TAG, "[上报补丁加载]修改已加载的补丁缓存信息"+(0 == result ? "成功" : "失败"));
            }
        }
    }

    /**
     * Logs the feature ID and value only; nothing is sent from here.
     */
    public final void reportFeature(int featureId, String value) {
        Log.i(TAG, "[reportFeature]featureId=" + featureId + ", strValue=[" + value + "]");
    }

    // phase: 1 收到云指令, 3 执行云指令
    public final void reportConchTaskResult(IConchService.ConchPushInfo pushInfo, int phase, int result) {
        try {
            Log.i(TAG, "[reportConchResult]conchTaskId=" + pushInfo.mTaskId + ", phase=" + phase + ", result=" + result);
            Conch conch = pushInfo.mConch;
            conchService.reportConchResult(pushInfo.mTaskId, pushInfo.mTaskSeqno, conch.cmdId, conch.conchSeqno, phase, result);
        } catch (Throwable e) {
        }
    }

    // phase: 11 下载补丁, 12 合并补丁, 13 加载补丁
    public final void reportPatchConchResult(HotPatchPushInfo pushInfo, int phase, int result) {
        try {
            Log.i(TAG, "[reportConchResult]conchTaskId=" + pushInfo.conchTaskId + ", phase=" + phase + ", result=" + result);
            conchService.reportConchResult(pushInfo.conchTaskId, pushInfo.conchTaskSeqno, pushInfo.conchCmdId,
                    pushInfo.conchCmdSeqno, phase, result);
        } catch (Throwable e) {
        }
    }

    /**
     * Starts downloads for saved entries that are not loaded, not disabled, within their retry cap
     * and on an allowed network, then registers or removes the WiFi receiver to match.
     */
    public final void downloadAndInstallPatch(boolean userActive, String from) {
        // Removes a pending delayed check so a call from elsewhere is not followed by another run
        // from the init message.
        handler.removeMessages(CHECK_PATCH_INDATABASE);
        Log.i(TAG, from + "downloadAndInstallPatch, userActive=" + userActive);
        HotPatchPushInfoVec patchVec = loadPatchInfoFromFile(from);
        if (patchVec != null && patchVec.infoVec != null && patchVec.infoVec.size() > 0) {
            // 按补丁名称降序排列
            Collections.sort(patchVec.infoVec, new Comparator<HotPatchPushInfo>() {
                @Override
                public int compare(HotPatchPushInfo lhs, HotPatchPushInfo rhs) {
                    return -(lhs.patchName - rhs.patchName);
                }
            });
            boolean needWifi = false;
            for (HotPatchPushInfo pushInfo : patchVec.infoVec) {
                if (pushInfo.patchState == HOTPATCH_CONCH_STATE_LOADED) {
                    Log.d(TAG, from + "[下载安装补丁]补丁已加载过: "
                            + pushInfo.patchType + "|" + pushInfo.patchName + "|" + pushInfo.patchBaseId + "|" + pushInfo.patchVer);
                    continue;
                }
                // A user-active check skips the cap; background checks allow more tries as time
                // since the push grows.
                if (!userActive) {
                    // 每过14小时放宽重试上限, 最多3档, 每档5次
                    int periods = (int) ((System.currentTimeMillis() - pushInfo.conchReceiveTime) / 50400000L) + 1;
                    if (periods < 1) {
                        periods = 1;
                    }
                    if (periods > 3) {
                        periods = 3;
                    }
                    int maxTryCount = periods * 5;
                    if (pushInfo.tryCount >= maxTryCount) {
                        Log.d(TAG, from + "[下载安装补丁]补丁" + pushInfo.patchType + "|" + pushInfo.patchName + "|"
                                + pushInfo.patchBaseId + "|" + pushInfo.patchVer
                                + ", 超过重试次数上限: " + pushInfo.tryCount + " >= " + maxTryCount + "次");
                        continue;
                    }
                }
                // State 99 disables an entry for download.
                if (pushInfo.patchState == 99) {
                    Log.d(TAG, from + "[下载安装补丁]补丁被disable: "
                            + pushInfo.patchType + "|" + pushInfo.patchName + "|" + pushInfo.patchBaseId + "|" + pushInfo.patchVer);
                    continue;
                }
                // Mode 2 entries wait for WiFi; needWifi keeps the receiver registered after the
                // loop.
                if (pushInfo.silentDownloadMode == 2 && !NetUtils.isWifiNetwork(config.mContext)) {
                    Log.i(TAG, from + "[下载安装补丁]当前未连接WiFi, 延后下载补丁: "
                            + pushInfo.patchType + "|" + pushInfo.patchName + "|" + pushInfo.patchBaseId + "|" + pushInfo.patchVer);
                    // Only the first deferral, before any try, is reported to the command service;
                    // later ones go to reportFeature only.
                    if (pushInfo.tryCount == 0) {
                        Log.i(TAG, from + "[下载安装补丁]上报推送结果(" + pushInfo.conchTaskId + "): 下载补丁-失败, 延后下载");
                        reportPatchConchResult(pushInfo, 11, 8);
                    } else {
                        Log.i(TAG, from + "[下载安装补丁]重试下载补丁-失败, 延后下载");
                    }
                    reportFeature(500197, String.format("%d,%d,%d", pushInfo.conchTaskId, 8, pushInfo.tryCount));
                    needWifi = true;
                    continue;
                }
                // 增加缓存中对应补丁的尝试次数
                HotPatchPushInfoVec cachedVec = loadPatchInfoFromFile(from + "[下载补丁开始]");
                if (cachedVec != null && cachedVec.infoVec != null && cachedVec.infoVec.size() > 0) {
                    for (HotPatchPushInfo cachedInfo : cachedVec.infoVec) {
                        // An entry matches on type, name, version and base ID, with base ID
                        // compared ignoring case.
                        if (cachedInfo.patchType == pushInfo.patchType && cachedInfo.patchName == pushInfo.patchName
                                && cachedInfo.patchVer == pushInfo.patchVer
                                && cachedInfo.patchBaseId.equalsIgnoreCase(pushInfo.patchBaseId)) {
                            cachedInfo.tryCount++;
                        }
                    }
                }
                int result = writePatchInfo(cachedVec);
                Log.i(TAG, from + "[下载安装补丁]修改补丁下载开始状态" + (result == 0 ? "成功" : "失败"));
                if (pushInfo.tryCount == 0) {
                    // Phase 11 result 9 is reported on the first try only, before the download
                    // starts.
                    reportPatchConchResult(pushInfo, 11, 9);
                }
                // The download result comes back through onDownloadCallback, which reports phase
                // 11 for the matching entry.
                HotPatchManager.getInstance().startDownloadPatch(pushInfo.patchBaseId, pushInfo.patchVer,
                        pushInfo.patchUrl, pushInfo.patchFileMd5, pushInfo.patchFileSize, true);
            }
            // Runs after all entries are checked, so one WiFi-only entry keeps the receiver
            // registered.
            if (needWifi) {
                Log.i(TAG, from + "[下载安装补丁]有需要在WiFi网络下才能下载的补丁，开始监听WiFi连接");
                registerNetworkListener();
            } else if (unregisterNetworkListener()) {
                Log.i(TAG, from + "[下载安装补丁]没有需要在WiFi网络下才能下载的补丁，移除之前的WiFi网络监听");
            }
            return;
        }
        Log.i(TAG, from + "没有补丁信息");
    }

    /**
     * Reads the Tinker ID from the manifest until one is found, then returns the cached value;
     * stays "" if the manifest has none.
     */
    public final String getTinkerId() {
        if (TextUtils.isEmpty(tinkerId)) {
            String manifestTinkerId = ShareTinkerInternals.getManifestTinkerID(config.mContext);
            if (manifestTinkerId != null) {
                tinkerId = manifestTinkerId;
            }
        }
        Log.i(TAG, "[初始化阶段]获取母包TinkerID = " + tinkerId);
        return tinkerId;
    }

    /**
     * Returns null when the file is missing or cannot be read, so every caller checks for null and
     * an empty list before using it.
     */
    public final HotPatchPushInfoVec loadPatchInfoFromFile(String label) {
        HotPatchPushInfoVec patchVec = null;
        try {
            Object obj = FileUtil.loadWupObjectFromFile("tmfpatch", new File(patchConfigPath), new HotPatchPushInfoVec());
            if (obj != null) {
                HotPatchPushInfoVec loadedVec = (HotPatchPushInfoVec) obj;
                loadedVec.display(label);
                patchVec = loadedVec;
            } else {
                Log.i(TAG, label + "补丁配置文件不存在");
            }
        } catch (Throwable e) {
            Log.i(TAG, label + "补丁配置文件读取错误: " + Log.getStackTraceString(e));
        }
        return patchVec;
    }
}
