/*
 * Runs an update check for offline packages. It applies Wi-Fi and frequency gates, builds a JCE
 * request listing package ids and versions, sends it over the shark channel and turns the reply
 * into UpdateInfo items for the caller. checkUpdate queues doCheckUpdate, which calls buildRequest
 * and then sendShark, and the shark callback hands the reply to parseOldProtocol or
 * parseNewProtocol depending on the configured protocol type. The bid-to-last-modified map
 * gathered while building the request travels inside OfflineRequest to the parser, so it can be
 * returned with the results. Package state is read from OfflinePkgStore and written to
 * OfflineStateStore and PackageChecker while replies are parsed.
 */
package app.offline;

import Protocol.OfflinePackage.CSOfflinePackage;
import Protocol.OfflinePackage.LPackageItem;
import Protocol.OfflinePackage.SCOfflinePackage;
import Protocol.OfflinePackage.UpdateItem;
import Protocol.OfflinePackage.custom.CustomCSOfflinePackage;
import Protocol.OfflinePackage.custom.CustomLPackageItem;
import Protocol.OfflinePackage.newpush.NewSCOfflinePackage;
import Protocol.OfflinePackage.newpush.NewUpdateItem;
import Protocol.OfflinePackage.newpush.PatchInfo;

import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.base.util.NetWorkUtils;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallbackEx;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.entitiy.OfflinePkg;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;

import offline.OfflinePkgStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检测更新
 */
public class OfflineCheckUpdate {

    /**
     * Lazily created shared instance. It is volatile so that the double-checked locking in
     * getInstance publishes a fully constructed object to other threads.
     */
    public static volatile OfflineCheckUpdate instance = null;

    /**
     * Checks first without the lock as a fast path, then again inside the lock, so two racing
     * first calls through getInstance create only one instance.
     */
    public static OfflineCheckUpdate getInstance() {
        if (instance == null) {
            synchronized (OfflineCheckUpdate.class) {
                if (instance == null) {
                    instance = new OfflineCheckUpdate();
                }
            }
        }
        return instance;
    }

    public Logger logger;

    public OfflineCheckUpdate() {
        logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "OfflineCheckUpdate");
    }

    /**
     * The listener is not called directly; the call is queued with postAtFront on
     * MainThreadPoster. A null listener is ignored inside the runnable. In this class, pkgs and
     * lastModifiedMap are non-null only for code 10.
     */
    public final void notifyCallback(final UpdateCheckListener listener, final int retCode,
                                final List<UpdateInfo> pkgs, final Map<String, Long> lastModifiedMap, final SharkExtra extra) {

        MainThreadPoster.getInstance().postAtFront(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(retCode, pkgs, lastModifiedMap, extra);
                }

            }
        });
    }

    /**
     * 发送检查更新的请求
     */
    public void checkUpdate(final Context context, final List<OfflinePkg> offlinePkgs, final UpdateSetting setting,
                            final int pkgKind, final LoadOptions options, final UpdateCheckListener listener) {
        // Only queues doCheckUpdate with post, so the gates, the request building and the send all
        // run later through MainThreadPoster.
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                doCheckUpdate(context, offlinePkgs, setting, pkgKind, options, listener);
            }
        });
    }

    /**
     * Gates run before any network call. A null listener or context stops silently. The Wi-Fi-only
     * setting off Wi-Fi gives code 2, and a check that is too recent gives code 5. Otherwise the
     * pending packages are recorded and the request is built and sent. setting must be non-null
     * because its toString is logged first.
     */
    public final void doCheckUpdate(final Context context, final List<OfflinePkg> offlinePkgs, final UpdateSetting setting,
                               final int pkgKind, final LoadOptions options, final UpdateCheckListener listener) {
        logger.info("checkUpdate, offlinePkgs={} UpdateSetting={}", offlinePkgs, setting.toString());
        if (listener == null || context == null) {
            logger.info("callback == null or context == null");
            return;
        }

        // 仅WiFi下更新
        if (setting.downloadOnlyInWiFi && !NetWorkUtils.isWifiConnected(context)) {
            // Reached only when downloadOnlyInWiFi is set and Wi-Fi is not connected. Nothing is
            // recorded as pending in that case.
            notifyCallback(listener, 2, null, null, null);
            logger.warn("checkUpdate, 只允许在WiFi下更新，当前非WiFi网络，直接忽略本次请求！");
            return;
        }

        // 是否忽略请求频率的限制
        if (!setting.ignoreFreqLimit) {
            // 目前仅支持单个请求时频率检查
            if (offlinePkgs != null && offlinePkgs.size() == 1) {
                // The frequency limit applies only to a single-package request. Null, empty and
                // multi-package lists bypass it.
                OfflinePkg offlinePkg = offlinePkgs.get(0);
                String bid = offlinePkg.getBid();
                // Minutes required between checks. It is 10 unless the business config stored for
                // this bid has a "frequency" value.
                long freq = 10L; // 分钟为单位
                JSONObject bizConfig = OfflinePkgStore.getInstance().getBizConfig(context, bid);
                if (bizConfig != null) {
                    freq = bizConfig.optLong("frequency", 10L);
                    bizConfig.optInt("version", 0);
                }

                long lastCheck = OfflineStateStore.getInstance().getLastCheckTime(bid);
                long curTime = System.currentTimeMillis();
                // Whole minutes since the last recorded check, truncated by integer division.
                // Example: 9 min 59 s gives 9, which is below the default of 10.
                long interval = (curTime - lastCheck) / (1000 * 60);
                boolean isLozExists = DataUtils.isPathExists(OfflinePkgStore.getInstance().getBizPath(context, bid));
                // Throttles only when the package's local path also exists, so a package missing
                // locally is checked however recent the last check was. Example: with freq 10 and
                // interval 9, a present path gives code 5, while an absent path lets the request
                // go out.
                if (interval < freq && isLozExists) {
                    logger.warn("checkUpdate, 检查更新太频繁,限制频率! freq={}mins,  距上次更新={}",
                            freq, interval);
                    notifyCallback(listener, 5, null, null, null);
                    return;
                }
            }
        }

        // 记录这次pending的offlinePkgs
        OfflineStateStore.getInstance().recordPending(offlinePkgs);

        // Pending packages are recorded before the request is built, so they stay recorded even
        // when buildRequest returns null. reqSrc is 1 when setting.fromPush is set, otherwise 0.
        OfflineRequest request = buildRequest(context, setting.fromPush ? 1 : 0,
                offlinePkgs, pkgKind, options, listener);
        // buildRequest returns null only after it has already sent code 18 to the listener, so
        // nothing more is sent here.
        if (request == null) {
            return;
        }
        sendShark(context, request, pkgKind, listener);
    }

    /**
     * 根据包类型构建不同的请求，以及需要在回调中需要用到的数据
     *
     * @param reqSrc     检查更新的来源，0：主动，1：推送
     * @param offlinePkg 客户端请求的离线包信息，为空时检查本地所有离线包
     * @param pkgKind    离线包类型，1：标准协议，其他：自定义协议
     * @param options    加载选项
     */
    @SuppressWarnings("unchecked")
    public final OfflineRequest buildRequest(Context context, int reqSrc, List<OfflinePkg> offlinePkg,
                                        int pkgKind, LoadOptions options, UpdateCheckListener listener) {
        // Returns the JCE request body together with the bid-to-last-modified map for the parser.
        // pkgKind 1 builds CSOfflinePackage; any other value builds CustomCSOfflinePackage, which
        // reads options.resourceFlag, so options must be non-null there. Both kinds set bsdiff to
        // 1 and compressTwice to 0.
        OfflineRequest offlineRequest = new OfflineRequest();
        JceStruct struct = null;
        Map<String, Long> lastModified = new HashMap<String, Long>();
        if (pkgKind == 1) {
            CSOfflinePackage csPkg = new CSOfflinePackage();
            csPkg.reqSource = reqSrc;
            csPkg.bsdiff = 1;
            csPkg.compressTwice = 0;

            csPkg.itemList = new ArrayList<LPackageItem>();
            // A null or empty list gives reqType 1. Every bid in the local version map is listed
            // with its local version, and the last-modified times come from the store's full map.
            if (offlinePkg == null || offlinePkg.size() == 0) {
                // 全部更新
                csPkg.reqType = 1;
                Map<String, Integer> map = OfflinePkgStore.getInstance()
                        .getLocalVersionMapV2(context);
                lastModified.putAll(OfflinePkgStore.getInstance().getOfflineLastModified(context));
                // A null version map leaves itemList empty, but the request is still returned and
                // sent.
                if (map != null) {
                    Iterator<Map.Entry<String, Integer>> it = map.entrySet()
                            .iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> entry = it.next();
                        String bid = entry.getKey();
                        int localVersion = entry.getValue();

                        LPackageItem item = new LPackageItem();
                        item.strBid = bid;
                        item.version = localVersion;
                        csPkg.itemList.add(item);
                    }
                }
            } else {
                // 仅仅更新指定的包
                csPkg.reqType = 0;
                // reqType 0 sends one item per requested package, with its local version looked up
                // by bid and its package's last-modified time recorded. Duplicate bids give
                // duplicate items, while the HashMap keeps a single entry for them.
                for (OfflinePkg offlinePkg2 : offlinePkg) {
                    String bid = offlinePkg2.getBid();
                    int localVersion = OfflinePkgStore.getInstance().getBizVersion2(context, bid);
                    lastModified.put(bid, OfflinePkgStore.getInstance().getLozZipLastModified(context, bid));

                    LPackageItem item = new LPackageItem();
                    item.strBid = bid;
                    item.version = localVersion;
                    csPkg.itemList.add(item);
                }
            }
            struct = csPkg;

        } else {
            CustomCSOfflinePackage csPkg = new CustomCSOfflinePackage();
            csPkg.reqSource = reqSrc;
            csPkg.resourceType = options.resourceFlag ? 1 : 0;
            csPkg.bsdiff = 1;
            csPkg.compressTwice = 0;

            csPkg.itemList = new ArrayList<CustomLPackageItem>();
            // Same full-list path for the custom protocol. localVersion carries the local version
            // and version is set to 0.
            if (offlinePkg == null || offlinePkg.size() == 0) {
                // 全部更新
                csPkg.reqType = 1;
                Map<String, Integer> map = OfflinePkgStore.getInstance()
                        .getLocalVersionMapV2(context);
                lastModified.putAll(OfflinePkgStore.getInstance().getOfflineLastModified(context));
                if (map != null) {
                    Iterator<Map.Entry<String, Integer>> it = map.entrySet()
                            .iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> entry = it.next();
                        String bid = entry.getKey();
                        int localVersion = entry.getValue();

                        CustomLPackageItem item = new CustomLPackageItem();
                        item.strBid = bid;
                        item.localVersion = localVersion;
                        item.version = 0;
                        csPkg.itemList.add(item);
                    }
                }
            } else {
                // 仅仅更新指定的包
                csPkg.reqType = 0;
                for (OfflinePkg offlinePkg2 : offlinePkg) {
                    String bid = offlinePkg2.getBid();
                    int localVersion = OfflinePkgStore.getInstance().getBizVersion2(context, bid);
                    int targetVersion = offlinePkg2.getTargetVersion();

                    // A package whose target already equals its local version is left out and gets
                    // no last-modified entry. Example: local 3 and target 3 is skipped; local 3
                    // and target 5 gives an item with localVersion 3 and version 5.
                    if (targetVersion == localVersion) {
                        // 如果本地的和指定的要检查的包一样，那么不需要去下载了。
                        continue;
                    }

                    lastModified.put(bid, OfflinePkgStore.getInstance().getLozZipLastModified(context, bid));

                    CustomLPackageItem item = new CustomLPackageItem();
                    item.strBid = bid;
                    item.localVersion = localVersion; // 本地版本，用于指定版本更新
                    item.version = targetVersion;
                    csPkg.itemList.add(item);
                }
                // 如果所有的包都不需要更新
                if (csPkg.itemList.size() == 0) {
                    notifyCallback(listener, 18, null, null, null);
                    return null;
                }
            }
            struct = csPkg;
        }

        offlineRequest.struct = struct;
        offlineRequest.map = lastModified;
        return offlineRequest;
    }

    /**
     * 发送请求
     */
    public final void sendShark(final Context context, final OfflineRequest request, final int pkgKind,
                           final UpdateCheckListener listener) {
        logger.info("sendShark, {}", request.struct.toString());
        // Chooses the channel by protocol type. Type 1 uses sendShark with cmd 5001 for pkgKind 1
        // or 5015 otherwise, and expects an SCOfflinePackage reply. Any other type uses
        // sendSharkEx with cmd 5016 and a NewSCOfflinePackage reply, whose callback also carries a
        // SharkExtra. Both forward request.map so the parser can return it.
        if (OfflineManager.sConfig.getProtocalType() == 1) {
            int cmdId = (pkgKind == 1) ? 5001 : 5015;
            OfflineManager.sConfig.shark.sendShark(cmdId, request.struct,
                    new SCOfflinePackage(), 0, new ISharkCallBack() {
                        @Override
                        public void onFinish(int packetId, int cmdId,
                                             int retCode, int dataRetCode, JceStruct jce) {
                            logger.info("return shark, cmdId ={} seqNo={} retCode={} dataRetCode={}", cmdId,
                                    packetId, retCode, dataRetCode);
                            // A null reply body is passed on as null. The parser reports it as
                            // code 11 unless the channel codes are already non-zero.
                            SCOfflinePackage scPkg = jce == null ? null : (SCOfflinePackage) jce;
                            parseOldProtocol(context, retCode, dataRetCode, scPkg, request.map, listener);
                        }
                    }, 60000L);
        } else {
            int cmdId = 5016;
            OfflineManager.sConfig
                    .shark
                    .sendSharkEx(cmdId, request.struct, new NewSCOfflinePackage(), 0,
                            new ISharkCallbackEx() {
                                @Override
                                public void onFinish(int packetId, int cmdId,
                                                     int retCode, int dataRetCode,
                                                     JceStruct jce, SharkExtra extra) {
                                    logger.info("return shark, cmdId ={} seqNo={} retCode={} dataRetCode={}", cmdId,
                                            packetId, retCode, dataRetCode);
                                    NewSCOfflinePackage scPkg = jce == null ? null
                                            : (NewSCOfflinePackage) jce;
                                    parseNewProtocol(context, retCode, dataRetCode, scPkg, request.map,
                                            extra, listener);
                                }
                            }, 60000L, null);
        }
    }

    /***
     * 解析jce的数据
     *
     * @param netRetCode  网络通道的返回值
     * @param dataRetCode 数据通道的返回值
     * @param scPkg       返回的离线包的包体内容
     * @param listener    用于返回给客户端的参数
     */
    public final void parseOldProtocol(Context context, int netRetCode, int dataRetCode, SCOfflinePackage scPkg,
                                  Map<String, Long> lastModifiedMap, UpdateCheckListener listener) {
        // 判断返回的值
        int retCode;
        // Checks run in a fixed order and the first failure wins: non-zero channel codes give 16,
        // a null body gives 11, a non-zero body retCode gives 13, and a null package list gives 8.
        // None of these paths writes stored state.
        if (netRetCode != 0 || dataRetCode != 0) {
            logger.warn("parseOldProtocalUpdate, 网络通道返回的错误 retCode={} dataRetCode={}", netRetCode, dataRetCode);
            retCode = 16;
            notifyCallback(listener, retCode, null, null, null);
            return;
        }

        if (scPkg == null) {
            logger.warn("parseOldProtocalUpdate, 后台返回的内容为空scOfflinePackage == null");
            retCode = 11;
            notifyCallback(listener, retCode, null, null, null);
            return;
        }
        logger.info("parseOldProtocalUpdate, 返回的内容{}", OfflineLog.toLogString(scPkg));
        int scRetCode = scPkg.retCode;
        if (scRetCode != 0) {
            logger.warn("parseOldProtocalUpdate, 错误码非0，scRetCode={}", scRetCode);
            retCode = 13;
            notifyCallback(listener, retCode, null, null, null);
            return;
        }

        List<UpdateItem> offlinePkgList = scPkg.offlinePackageList;
        if (offlinePkgList == null) {
            logger.warn("parseOldProtocalUpdate, 后台返回的list为null,当成没有更新，scOfflinePackage.offlinePackageList={}",
                    offlinePkgList);
            retCode = 8;
            notifyCallback(listener, retCode, null, null, null);
            return;
        }

        List<UpdateInfo> needUpdatePkgs = new ArrayList<UpdateInfo>();

        // Null entries, empty bids and non-zero resCode values skip only that item. seqInfo shows
        // the position as (i+1/len); for example, index 1 of 5 logs "(2/5)".
        for (int i = 0, len = offlinePkgList.size(); i < len; i++) {
            UpdateItem updateItem = offlinePkgList.get(i);
            if (updateItem == null) {
                continue;
            }
            String bid = updateItem.strBid;
            if (TextUtils.isEmpty(bid)) {
                String seqInfo = String.format("(%d/%d)", i + 1, len);
                logger.warn("parseOldProtocalUpdate, 没有拿到bid, {}", seqInfo);
                continue;
            }
            int resCode = updateItem.resCode;
            if (resCode != 0) {
                logger.warn("parseOldProtocalUpdate, 错误码非0，bid={} updateItem.resCode={}",
                        bid, resCode);
                continue;
            }

            // 先检查该包是否要过期
            boolean isExpire = updateItem.expire == 1;
            // For an expired package, the bid is removed from OfflineStateStore. The isBidReady
            // result is used only in the log line.
            if (isExpire) {
                boolean suc = OfflinePkgStore.getInstance().isBidReady(context, bid);
                OfflineStateStore.getInstance().removeBid(bid);
                logger.info("parseOldProtocalUpdate, 删除当前这个失效的包及其fallback信息 bid={} {}",
                        bid, suc ? "成功" : "失败");
            }

            int updateType = updateItem.updateType; // 0:无更新；1：全量更新；2：增量更新
            boolean isPatch = updateType == 2;

            // 记住fallbackBaseUrl
            if (!isExpire || updateType != 0) {
                // The fallback base URL is saved unless the package is expired with updateType 0,
                // so removeBid is not followed by a new save for a package with no update.
                // Example: expire 1 with updateType 0 is not saved; expire 1 with updateType 1 is
                // saved.
                String fallbackBaseUrl = updateItem.fbBaseUrl;
                if (!TextUtils.isEmpty(fallbackBaseUrl)) {
                    OfflineStateStore.getInstance().saveFallbackBaseUrl(bid, fallbackBaseUrl);
                }
            }

            String downloadUrl = null;
            // updateTypes 1 and 2 are handled alike here: the item's url is used for both, and
            // isPatch appears only in the log.
            if (updateType != 0) {
                // 有更新
                downloadUrl = updateItem.url;
                String seqInfo = String.format("(%d/%d)", i + 1, len);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    logger.info("parseOldProtocalUpdate, seq={} bid={} isPatch={} downloadUrl={}",
                            seqInfo, bid, isPatch, downloadUrl);
                    // Only items with a non-empty URL enter the result and are registered with
                    // PackageChecker. An update with an empty URL is logged and dropped.
                    UpdateInfo info = UpdateInfo.fromUpdateItem(updateItem);
                    needUpdatePkgs.add(info);
                    // 记住bid和url的映射关系
                    PackageChecker.getInstance().addItem(info);
                } else {
                    logger.warn("parseOldProtocalUpdate, seq={} bid={} 有更新，downloadUrl为空", seqInfo, bid);
                }
            } else {
                // 最新版本，无需更新
                String seqInfo = String.format("(%d/%d)", i + 1, len);
                logger.info("parseOldProtocalUpdate, seq={} bid={} 无更新", seqInfo, bid);

                // updateType 0 marks the bid as having no update in OfflineStateStore.
                OfflineStateStore.getInstance().markNoUpdate(bid);
            }
        }
        // Code 10 carries the list and the request's last-modified map when at least one update
        // was accepted. Otherwise code 8 is sent with nulls, even when every item was skipped for
        // errors.
        if (needUpdatePkgs.size() > 0) {
            retCode = 10;
            notifyCallback(listener, retCode, needUpdatePkgs, lastModifiedMap, null);
        } else {
            retCode = 8;
            notifyCallback(listener, retCode, null, null, null);
        }
    }

    /**
     * 解析协议
     */
    public final void parseNewProtocol(Context context, int netRetCode, int dataRetCode, NewSCOfflinePackage scPkg,
                                  Map<String, Long> lastModifiedMap, SharkExtra extra, UpdateCheckListener listener) {
        // 判断返回的值
        int retCode;
        // Same check order and codes as parseOldProtocol, but every callback also carries the
        // SharkExtra from the reply.
        if (netRetCode != 0 || dataRetCode != 0) {
            logger.warn("parseNewProtocalUpdate, 网络通道返回的错误 retCode={} dataRetCode={}", netRetCode, dataRetCode);
            retCode = 16;
            notifyCallback(listener, retCode, null, null, extra);
            return;
        }

        if (scPkg == null) {
            logger.warn("parseNewProtocalUpdate, 后台返回的内容为空scOfflinePackage == null");
            retCode = 11;
            notifyCallback(listener, retCode, null, null, extra);
            return;
        }
        logger.info("parseNewProtocalUpdate, 返回的内容{}", OfflineLog.toLogString(scPkg));
        int scRetCode = scPkg.retCode;
        if (scRetCode != 0) {
            logger.warn("parseNewProtocalUpdate, 错误码非0，scRetCode={}", scRetCode);
            retCode = 13;
            notifyCallback(listener, retCode, null, null, extra);
            return;
        }

        List<NewUpdateItem> offlinePkgList = scPkg.offlinePackageList;
        if (offlinePkgList == null) {
            logger.warn("parseNewProtocalUpdate, 后台返回的list为null,当成没有更新，scOfflinePackage.offlinePackageList={}",
                    offlinePkgList);
            retCode = 8;
            notifyCallback(listener, retCode, null, null, extra);
            return;
        }

        List<UpdateInfo> needUpdatePkgs = new ArrayList<UpdateInfo>();

        for (int i = 0, len = offlinePkgList.size(); i < len; i++) {
            NewUpdateItem updateItem = offlinePkgList.get(i);
            if (updateItem == null) {
                continue;
            }
            String bid = updateItem.strBid;
            // Items without a bid, or with a non-zero resCode further down, are reported through
            // ReportHelper with their taskid before being skipped, using 1002 and 1003
            // respectively.
            if (TextUtils.isEmpty(bid)) {
                // 上报push唯一标识，bid，下载结果
                ReportHelper.reportReceived(new ReportEvent(updateItem.taskid, 0L,
                        1002, extra, bid));

                String seqInfo = String.format("(%d/%d)", i + 1, len);
                logger.warn("parseNewProtocalUpdate, 没有拿到bid, {}", seqInfo);
                continue;
            }
            int resCode = updateItem.resCode;
            if (resCode != 0) {
                // 上报push唯一标识，bid，下载结果
                ReportHelper.reportReceived(new ReportEvent(updateItem.taskid, 0L,
                        1003, extra, bid));

                logger.warn("parseNewProtocalUpdate, 错误码非0，bid={} updateItem.resCode={}",
                        bid, resCode);
                continue;
            }

            // 先检查该包是否要过期
            boolean isExpire = updateItem.expire == 1;
            // Expiry and fallback URL handling match parseOldProtocol.
            if (isExpire) {
                boolean suc = OfflinePkgStore.getInstance().isBidReady(context, bid);
                OfflineStateStore.getInstance().removeBid(bid);
                logger.info("parseNewProtocalUpdate, 删除当前这个失效的包及其fallback信息 bid={} {}",
                        bid, suc ? "成功" : "失败");
            }

            int updateType = updateItem.updateType; // 0:无更新；1：全量更新；2：增量更新
            boolean isPatch = updateType == 2;

            // 记住fallbackBaseUrl
            if (!isExpire || updateType != 0) {
                String fallbackBaseUrl = updateItem.fbBaseUrl;
                if (!TextUtils.isEmpty(fallbackBaseUrl)) {
                    OfflineStateStore.getInstance().saveFallbackBaseUrl(bid, fallbackBaseUrl);
                }
            }

            String downloadUrl = null;
            // Unlike the old protocol, the URL depends on the update kind. Type 2 takes the url of
            // the first PatchInfo only; any other non-zero type takes fullPackageUrl.
            if (updateType != 0) {
                // 有更新
                if (isPatch) {
                    // 增量更新
                    ArrayList<PatchInfo> patchInfoList = updateItem.patchInfoList;
                    // An incremental update with no patch entries is skipped entirely. It produces
                    // no UpdateInfo, no PackageChecker entry and no report.
                    if (patchInfoList == null || patchInfoList.size() <= 0) {
                        String seqInfo = String.format("(%d/%d)", i + 1, len);
                        logger.error("parseNewProtocalUpdate, seq={} bid={} 有增量更新，patchInfoList is empty", seqInfo, bid);
                        continue;
                    } else {
                        // 取第一个patch包的url，目前仅处理第一个
                        downloadUrl = updateItem.patchInfoList.get(0).url;
                    }
                } else {
                    // 全量更新
                    downloadUrl = updateItem.fullPackageUrl;
                }

                String seqInfo = String.format("(%d/%d)", i + 1, len);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    logger.info("parseNewProtocalUpdate, seq={} bid={} isPatch={} downloadUrl={}",
                            seqInfo, bid, isPatch, downloadUrl);
                    //需要区分增量和全量下载
                    UpdateInfo info = UpdateInfo.fromNewUpdateItem(updateItem, isPatch);
                    // Unlike the old protocol, isPatch is passed into the UpdateInfo when it is
                    // built.
                    needUpdatePkgs.add(info);
                    // 记住bid和url的映射关系
                    PackageChecker.getInstance().addItem(info);

                } else {
                    logger.error("parseNewProtocalUpdate, seq={} bid={} 有更新，downloadUrl is empty", seqInfo, bid);
                }
            } else {
                // 最新版本，无需更新
                String seqInfo = String.format("(%d/%d)", i + 1, len);
                logger.info("parseNewProtocalUpdate, seq={} bid={} 无更新", seqInfo, bid);

                OfflineStateStore.getInstance().markNoUpdate(bid);
            }
        }
        if (needUpdatePkgs.size() > 0) {
            // Each accepted update is reported with code 0, its taskId and its bid before the
            // listener gets code 10. Nothing is reported when no update was accepted.
            for (UpdateInfo updateInfo : needUpdatePkgs) {
                ReportHelper.reportReceived(new ReportEvent(updateInfo.taskId, 0L, 0, extra, updateInfo.bid));
            }
            retCode = 10;
            notifyCallback(listener, retCode, needUpdatePkgs, lastModifiedMap, extra);
        } else {
            retCode = 8;
            notifyCallback(listener, retCode, null, null, extra);
        }
    }
}
