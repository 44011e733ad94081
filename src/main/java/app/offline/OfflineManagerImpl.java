/*
 * Serves web requests from locally stored offline packages and drives update checks and package
 * downloads for them. shouldInterceptRequest parses bids from a URL, adds those that
 * PackageChecker flags to the shared offlineBids set, then asks OfflineResourceLoader for a local
 * file from any bid in that set; both steps lock the set. The single-package, all-package,
 * bid-based and URL-based checks all funnel into checkUpdateInternal. Its listener first queues
 * the result through postUpdate and then may start downloads in downloadUpdates. Results reach
 * user callbacks through MainThreadPoster rather than by direct calls. loadUrl builds a local
 * index URL and, when the stored version differs from the target, runs a check before reporting
 * that URL.
 */
package app.offline;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.weboffline.api.OfflineConfig;
import com.tencent.tmf.weboffline.api.SimpleCallback;
import com.tencent.tmf.weboffline.api.callback.AbsLoadUrlCallback;
import com.tencent.tmf.weboffline.api.callback.IOfflineUpdateCallback;
import com.tencent.tmf.weboffline.api.entitiy.DownloadInfo;
import com.tencent.tmf.weboffline.api.entitiy.OfflinePkg;
import com.tencent.tmf.weboffline.api.entitiy.ProgressEntity;
import com.tencent.tmf.weboffline.api.entitiy.TMFWebResourceResponse;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;
import com.tencent.tmf.weboffline.api.entitiy.UpdateSetting;

import offline.OfflinePkgStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * OfflineManager的实现类
 *
 */
public class OfflineManagerImpl {

    /**
     * Context and config used by store lookups, URL building and the static accessors below; both
     * are set once by the constructor.
     */
    public Context context;
    public OfflineConfig config;

    public Logger logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "OfflineManagerImpl");

    /**
     * Bids whose packages may serve intercepted requests, shared across all URLs. It is filled by
     * shouldInterceptRequest and guarded by locking on the set itself. Nothing in this class
     * removes entries, so once added a bid stays eligible for the life of the manager.
     */
    public final HashSet<String> offlineBids = new HashSet<>();

    public OfflineManagerImpl(Context context, OfflineConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Static accessors through which UrlLoadTask reaches the manager's context and config.
     */
    public static Context getContext(OfflineManagerImpl manager) {
        return manager.context;
    }

    public static OfflineConfig getConfig(OfflineManagerImpl manager) {
        return manager.config;
    }

    /**
     * 拦截请求
     */
    public TMFWebResourceResponse shouldInterceptRequest(String url) {
        // The measured cost covers both bid registration and the file lookup, and is used only in
        // the log line.
        long start = System.currentTimeMillis();

        // A bid is added only when PackageChecker.needUpdate returns true for it. Bids added for
        // earlier URLs stay in the set, so a request can be served from a package registered by a
        // different page.
        List<String> bids = BidParser.parseBids(url);
        if (!bids.isEmpty()) {
            // HashSet is not thread-safe, and the lookup below iterates it, so additions and
            // iteration share this one lock.
            synchronized (offlineBids) {
                for (String bid : bids) {
                    // 判断某个业务bid是否需要更新
                    if (PackageChecker.getInstance().needUpdate(context, bid)) {
                        offlineBids.add(bid);
                    }
                }
            }
        }

        TMFWebResourceResponse response;
        // Holding the lock while the loader iterates keeps a concurrent add from breaking the
        // iteration. The first bid, in HashSet iteration order, whose package has the file
        // supplies the response.
        synchronized (offlineBids) {
            // 读取离线资源
            response = OfflineResourceLoader.getOfflineResponseForBids(context, url, offlineBids);
        }

        long end = System.currentTimeMillis();
        // Null means no bid in the set had a local file for this URL.
        if (response != null) {
            logger.info("shouldInterceptRequest, cost={} 使用了离线资源， url={}", (end - start), url);
        } else {
            logger.info("shouldInterceptRequest, cost={} 未使用了离线资源， url={}", (end - start), url);
        }

        return response;
    }


    /**
     * 下载完成的回调
     */
    public final void postDownloadFinish(final int code, final String bid, final String message, final IOfflineUpdateCallback callback) {
        // With no callback nothing is posted; otherwise code, bid and message are wrapped in a
        // DownloadInfo and delivered through MainThreadPoster.
        if (callback == null) {
            return;
        }

        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.downloadFinish(new DownloadInfo(code, bid, message));
                }
            }
        });
    }


    /**
     * 检测更新完成的回调
     * @see {@link UpdateChecker#checkUpdate}
     */
    public final void postUpdate(final int checkCode, final List<UpdateInfo> updateInfoList, final IOfflineUpdateCallback callback) {
        // With no callback the result is dropped here.
        if (callback == null) {
            return;
        }

        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<UpdateEntity> list = null;
                // A list is built only when checkCode is 10, and the callback receives null for
                // any other code. With code 10 and a null updateInfoList it receives an empty
                // list.
                if (checkCode == 10) {
                    // 构造传递给用户的实体类
                    list = new ArrayList<>();

                    if (updateInfoList != null) {
                        for (UpdateInfo updateInfo : updateInfoList) {
                            list.add(new UpdateEntity(updateInfo));
                        }
                    }
                }

                if (callback != null) {
                    callback.update(checkCode, list);
                }
            }
        });
    }

    /**
     * 检测更新通过，下载离线资源
     * @param infoMap 上报的信息
     * @param updateSetting isDownload判断是否需要下载
     * @see {@link UpdateChecker#checkUpdate}
     */
    public final void downloadUpdates(final int checkCode, final List<UpdateInfo> updateInfoList, final Map<String, Long> sizeMap,
                                                final UpdateSetting updateSetting,
                                                final SharkExtra infoMap,
                                                final IOfflineUpdateCallback callback) {
        // 如果允许下载
        if (checkCode == 10 && updateSetting.isDownload) {
            // Reached only when checkCode is 10 and isDownload is set. updateSetting must not be
            // null; checkUpdateInternal ensures this by substituting a default. An empty list logs
            // and starts nothing.
            if (updateInfoList == null || updateInfoList.size() == 0) {
                logger.info("updateInfoList is empty");
                return;
            }

            // Each package gets its own PackageDownloader and listener, so each download reports
            // its own finish and progress.
            for (final UpdateInfo updateInfo : updateInfoList) {
                String bid = updateInfo.bid;
                // The size defaults to 0 when sizeMap lacks the bid. For example, sizeMap {a=1200}
                // gives 1200 for bid a and 0 for bid b.
                long estimatedSize = 0;
                if (sizeMap != null && sizeMap.containsKey(bid)) {
                    estimatedSize = sizeMap.get(bid);
                }

                new PackageDownloader(this.context).download(updateInfo, estimatedSize, new DownloadListener() {

                    @Override
                    public void onSuccess(String bid, String taskId) {
                        // Success reports status 0 and forwards code 0 with an empty message. The
                        // taskId comes from updateInfo, not from the listener argument.
                        ReportHelper.reportDownloaded(new ReportEvent(updateInfo.taskId, 0L, 0, infoMap,  bid));
                        postDownloadFinish(0, bid, "", callback);
                    }

                    @Override
                    public void onError(String bid, String taskId, int resultCode, String resultMsg) {
                        // Failure reports status 8 but passes the downloader's own resultCode and
                        // resultMsg to the callback.
                        ReportHelper.reportDownloaded(new ReportEvent(updateInfo.taskId, 0L, 8, infoMap,  bid));
                        postDownloadFinish(resultCode, bid, resultMsg, callback);
                    }

                    @Override
                    public void onProgress(String bid, String taskId, int progress, long totalSize) {
                        // Progress is forwarded unchanged as a ProgressEntity.
                        postDownloadProgress(bid, progress, totalSize, callback);
                    }
                });
            }
        }
    }

    public void loadUrl(OfflinePkg pkg, final LoadOptions loadOptions, final AbsLoadUrlCallback loadCallback) {
        // A missing package, an empty bid or a null callback ends the call with a warning and no
        // callback. loadOptions is dereferenced below, so it must not be null.
        if (pkg == null || TextUtils.isEmpty(pkg.getBid()) || loadCallback == null) {
            logger.warn("loadUrl params error");
            return;
        }

        final String bid = pkg.getBid();
        // The stored version is compared with the target version below; any difference, lower or
        // higher, triggers an update check.
        int localVersion = OfflinePkgStore.getInstance().getBizVersion2(context, bid);
        logger.info("loadUrl OfflinePkg={} localVersion={}", pkg.toString(), localVersion);

        String domain;
        // With useBidDomain the bid becomes a path segment after a fixed host. Otherwise the
        // configured domain is used, and a fixed default is used when the configured one is empty.
        if (loadOptions.useBidDomain) {
            domain = "weapps.tmf/" + bid;
        } else {
            if (TextUtils.isEmpty(config.getDomain())) {
                domain = "weapp.offline.example";
            } else {
                domain = config.getDomain();
            }
        }

        // The _bid query parameter carries the bid whichever domain was chosen.
        final String url = "http://" + domain + "/index.html?_bid=" + bid;

        if (localVersion != pkg.getTargetVersion()) {
            // loadUrl触发的检测更新忽略频率限制
            UpdateSetting updateSetting = new UpdateSetting();
            updateSetting.ignoreFreqLimit = true;
            // Update and progress pass straight through to loadCallback. downloadFinish also calls
            // onFinish(url), but only for code 0, so on this path a failed download or a check
            // that starts no download never reaches onFinish.
            checkUpdate(pkg, updateSetting, loadOptions, new IOfflineUpdateCallback() {

                /**
                 * 检测更新完成
                 */
                @Override
                public void update(int code, List<UpdateEntity> list) {
                    if (loadCallback != null) {
                        loadCallback.update(code, list);
                    }
                }

                /**
                 * 下载完成
                 */
                @Override
                public void downloadFinish(DownloadInfo downloadInfo) {
                    if (loadCallback != null) {
                        loadCallback.downloadFinish(downloadInfo);

                        if (downloadInfo.code == 0) {
                            // 下载成功
                            loadCallback.onFinish(url);
                        }
                    }
                }

                /**
                 * 下载进度
                 */
                @Override
                public void downloadProgress(ProgressEntity progressEntity) {
                    if (loadCallback != null) {
                        loadCallback.downloadProgress(progressEntity);
                    }
                }
            });
        } else {
            // 离线包已经是最新
            loadCallback.onFinish(url);
        }
    }

    /**
     * 检测更新
     */
    public void checkUpdate(OfflinePkg offlinePkg, UpdateSetting updateSetting, LoadOptions loadOptions, IOfflineUpdateCallback callback) {
        // The single package is wrapped in a list and checked with updateAction 2. checkAllUpdates
        // instead passes an empty list with action 1, and bid-based checks pass version-0 packages
        // with action 1.
        if (offlinePkg == null) {
            logger.warn("checkUpdate offlinePkg is null");
            return;
        }

        List<OfflinePkg> list = new ArrayList<>(1);
        list.add(offlinePkg);
        checkUpdateInternal(list, updateSetting, 2, loadOptions, callback);
    }

    /**
     * 检测所有的离线包更新
     */
    public void checkAllUpdates(UpdateSetting updateSetting, IOfflineUpdateCallback callback) {
        // 传入空的离线包列表
        checkUpdateInternal(new ArrayList<>(), updateSetting, 1, null, callback);
    }


    /**
     * 下载进度
     */
    public final void postDownloadProgress(final String bid,final int progress, final long totalSize, final IOfflineUpdateCallback callback) {

        // Same posting pattern as postDownloadFinish: no callback means nothing is queued.
        if (callback == null) {
            return;
        }

        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {

                if (callback != null) {
                    callback.downloadProgress(new ProgressEntity(bid, progress, totalSize));
                }

            }
        });
    }


    /**
     * 使用异步的方式加载离线资源
     * <p>
     * 在RealTime_HandlerThread中执行加载任务
     *
     * @param url      要加载的url
     * @param callback 加载结束后，会回调
     */
    public void loadUrlAsync(String url, SimpleCallback<String> callback) {
        // Only logs and queues the work. UrlLoadTask runs on the handler named
        // RealTime_HandlerThread, and its callback comes back through MainThreadPoster.
        logger.info("loadUrlAsync, url={} isCheckUpdateOnLoadUrl={}", url, config.isCheckUpdateOnLoadUrl());
        HandlerThreads.getHandler("RealTime_HandlerThread").post(new UrlLoadTask(this, url, callback));
    }

    /**
     * 检测指定url的依赖文件，并选择更新
     */
    public void checkUpdateByUrl(String url, UpdateSetting updateSetting, IOfflineUpdateCallback callback) {
        logger.info("checkUpdateByUrl urk={}", url);
        // 解析bid
        List<String> bids = BidParser.parseBids(url);
        // With no bid in the URL, no check request is made and the callback gets code 15 with a
        // null list, through postUpdate's non-10 branch.
        if (bids == null || bids.isEmpty()) {
            logger.warn("checkUpdateByUrl , without bid in url={}", url);
            postUpdate(15, null, callback);
        } else {
            // 检测url中bid的最新更新
            checkLatestUpdateByBids(bids, updateSetting, callback);
        }
    }



    /**
     * 检测更新的入口
     *
     * @see {@link UpdateChecker#checkUpdate}
     */
    public void checkUpdateInternal(List<OfflinePkg> offlinePkgList, final UpdateSetting updateSetting,
                                     int updateAction, LoadOptions loadOptions, final IOfflineUpdateCallback callback) {
        // A null list or a missing config.shark returns without invoking the callback, so a caller
        // waiting on it hears nothing.
        if (offlinePkgList == null) {
            logger.warn("checkUpdate offlinePkgs is null");
            return;
        } else if (config.shark == null) {
            logger.error("sConfig.shark must not be null");
            return;
        }

        // 安全起见，再兜一次底
        final UpdateSetting finalUpdateSetting = (updateSetting == null) ? new UpdateSetting() : updateSetting;
        // A null setting becomes a default UpdateSetting, which downloadUpdates needs. In
        // onResult, postUpdate is queued before downloadUpdates starts any download for the same
        // result.
        OfflineCheckUpdate.getInstance().checkUpdate(context, offlinePkgList, finalUpdateSetting, updateAction, loadOptions, new UpdateCheckListener() {

            @Override
            public void onResult(int checkCode, List<UpdateInfo> updateInfoList, Map<String, Long> sizeMap, SharkExtra infoMap) {
                logger.info("检查更新结果checkCode={}", checkCode);
                postUpdate(checkCode, updateInfoList, callback);
                downloadUpdates(checkCode, updateInfoList, sizeMap, finalUpdateSetting, infoMap, callback);
            }
        });
    }

    /**
     * 检测指定bid列表的最新更新
     */
    public void checkLatestUpdateByBids(List<String> bids, UpdateSetting updateSetting, IOfflineUpdateCallback callback) {
        if (bids == null) {
            logger.warn("checkLatestUpdate bids is null");
            return;
        }

        // Each bid is wrapped with version 0 in place of a target version, and the list goes
        // through updateAction 1.
        List<OfflinePkg> list = new ArrayList<>();
        for (String bid : bids) {
            OfflinePkg offlinePkg = new OfflinePkg(bid,0);
            list.add(offlinePkg);
        }

        checkUpdateInternal(list, updateSetting, 1,null, callback);
    }


    /**
     * 检测指定bid的最新更新
     */
    public void checkLatestUpdate(String bid, UpdateSetting updateSetting, IOfflineUpdateCallback callback) {
        // A null bid logs and returns without a callback; otherwise it becomes a one-element list
        // for the bid-based check.
        if (bid == null) {
            logger.warn("checkLatestUpdate bid is null");
            return;
        }

        List<String> bids = new ArrayList<>(1);
        bids.add(bid);
        checkLatestUpdateByBids(bids, updateSetting, callback);
    }

}
