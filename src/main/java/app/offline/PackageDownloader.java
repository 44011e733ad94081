/*
 * Downloads an offline package for a bid and turns it into a ready, verified package on disk.
 * download hands a config to the file downloader. When the download finishes, processDownloaded
 * runs on the worker thread: decrypt, optional quick MD5 check, outer unzip, patch merge, unpack,
 * directory verification, then marking the bid updated. Each step addresses files only through
 * OfflinePkgStore by context and bid. Results reach the listener through notify methods that post
 * to the main thread, while progress is passed straight through from the downloader's UI-thread
 * callback. A failed patch merge can restart download for the full package with the same listener.
 */
package app.offline;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.base.api.downloader.DownloadCallback;
import com.tencent.tmf.base.api.downloader.FileDownloader;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.weboffline.api.OfflineManager;

import offline.OfflinePkgStore;

public class PackageDownloader {

    public Context context;
    public Logger logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "OfflineDownload");

    public PackageDownloader(Context context) {
        this.context = context;
    }

    /**
     * The target is the store's base directory for the bid plus its temp name, which is where
     * later store calls find it by bid. An empty base directory ends here with error 8 and no
     * download starts. localZipLastModified is carried through unchanged so that a patch can be
     * checked against it.
     */
    public void download(final UpdateInfo updateInfo, final long localZipLastModified, final DownloadListener listener) {
        String creatorId = OfflinePkgStore.getInstance().getBaseDir(context, updateInfo.bid);
        String filePath = OfflinePkgStore.tempName(updateInfo.bid);

        if (TextUtils.isEmpty(creatorId)) {
            logger.error("cannot get download filePath");
            if (listener != null) {
                notifyError(updateInfo.bid, updateInfo.url, 8, listener);
            }
            return;
        }

        DownloadConfig config = new DownloadConfig(updateInfo.url, creatorId, filePath);
        FileDownloader.get().download(config, new DownloadCallback() {
            @Override
            public void onProgressOnUiThread(DownloadProgressInfo downloadProgressInfo) {
                if (listener != null) {
                    listener.onProgress(updateInfo.bid, updateInfo.url, downloadProgressInfo.getProgress(), downloadProgressInfo.getTotalBytes());
                }
            }

            @Override
            public void onFinishOnUiThread(DownloadInfo downloadInfo) {
            }

            @Override
            public void onFinishOnThread(DownloadInfo downloadInfo) {
                logger.info("download succ bid={}", updateInfo.bid);
                try {
                    processDownloaded(downloadInfo, updateInfo, localZipLastModified, listener);
                } catch (Exception e) {
                    logger.info("Offline package parse exception={} updateInfo={} downloadInfo={}", e.toString(), updateInfo, downloadInfo);
                    notifyError(updateInfo.bid, updateInfo.url, 9, listener);
                }
            }

            @Override
            public void onErrorOnUiThread(DownloadError downloadError) {
            }

            @Override
            public void onErrorOnThread(DownloadError downloadError) {
                logger.warn("download fail {}, {}", downloadError.toString(), updateInfo.toString());
                notifyErrorDetail(updateInfo.bid, updateInfo.url, downloadError.getCode(), downloadError.getMessage(), listener);
            }
        });
    }

    /**
     * Steps run strictly in order, and each returns after posting its own error code. Exactly one
     * of the two integrity checks runs, chosen by quickVerify. When it is on, the archive MD5 is
     * checked before unpacking. When it is off, verifyDirectory checks the unpacked files
     * afterwards. Example: with quickVerify off, patch false and encryptKey empty, the flow goes
     * straight to unpackTempZip, then verifyDirectory, then markUpdated and success.
     */
    public final void processDownloaded(DownloadInfo downloadInfo, final UpdateInfo updateInfo, long localZipLastModified, final DownloadListener listener) {
        // 1.解密文件
        if (!updateInfo.patch && !TextUtils.isEmpty(updateInfo.encryptKey)) {
            if (!OfflinePkgStore.getInstance().decrypt2(context, updateInfo.bid, updateInfo.encryptKey)) {
                logger.error("decrypt fail, {}, {}", updateInfo.toString(), downloadInfo.toString());
                notifyError(updateInfo.bid, updateInfo.url, 3, listener);
                return;
            } else {
                logger.info("decrypt succ bid={}", updateInfo.bid);
            }
        }

        // 快速校验包md5值是否与配置项中的一致
        if (OfflineManager.sConfig.quickVerify) {
            String md5 = DataUtils.fileMd5Hex(downloadInfo.getDownloadPath());
            // The comparison ignores case, and a null or empty hash from the helper counts as a
            // mismatch.
            boolean verifyResult = !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(updateInfo.md5);
            if (!verifyResult) {
                logger.error("md5 not match, updateMd5={} downloadMd5={}, {}, {}", updateInfo.md5, md5, updateInfo.toString(), downloadInfo.toString());
                // 删除已经下载的包
                String filePath = downloadInfo.getDownloadPath();
                warnDeleteFailed(filePath, "delete file fail when bid={} md5 not match", updateInfo.bid);

                notifyError(updateInfo.bid, updateInfo.url, 6, listener);
                return;
            } else {
                logger.info("md5 match bid={}", updateInfo.bid);
            }
        }

        // 2.解压第一层的包
        if (updateInfo.compressTwice) {
            if (!OfflinePkgStore.getInstance().unpackOuterZip2(context, updateInfo.bid)) {
                logger.error("unpackOuterZip fail, {}, {}", updateInfo.toString(), downloadInfo.toString());
                notifyError(updateInfo.bid, updateInfo.url, 4, listener);
                return;
            } else {
                logger.info("unpackOuterZip succ bid={}", updateInfo.bid);
            }
        }

        // 3.合并差分包(根据情况)
        if (updateInfo.patch) {
            // The local zip's modification time now is compared with the value captured when the
            // update check began. Any difference means the local package is no longer the one seen
            // at check time, so the patch is rejected with error 7.
            long newZipLastModified = OfflinePkgStore.getInstance().getLozZipLastModified(context, updateInfo.bid);
            if (newZipLastModified != localZipLastModified) {
                logger.error("这个patch包不能用，因为当前本地包的最后修改时间={}和开始检查更新时的最后修改时间={}不同", newZipLastModified, localZipLastModified);
                notifyError(updateInfo.bid, updateInfo.url, 7, listener);
                return;
            }

            if (!OfflinePkgStore.getInstance().combineZip2(context, updateInfo.bid)) {
                logger.error("patch fail , {}, {}", updateInfo.toString(), downloadInfo.toString());

                String filePath = downloadInfo.getDownloadPath();
                warnDeleteFailed(filePath, "delete file fail when bid={} patch fail", updateInfo.bid);

                // With no full-package URL the failure ends as error 2. Otherwise no error is
                // posted, and the listener's next callback comes from the retried download.
                if (TextUtils.isEmpty(updateInfo.fullPackageUrl)) {
                    logger.error("合并差分包出错且无全量包URL , {}, {}", updateInfo.toString(), downloadInfo.toString());
                    notifyError(updateInfo.bid, updateInfo.url, 2, listener);
                } else {
                    // 下载全量包
                    logger.error("合并差分包出错，尝试下载全量包 , bid={}, url={}", updateInfo.bid, updateInfo.fullPackageUrl);
                    // updateInfo is rewritten in place to describe the full package, so the
                    // caller's object changes too. Setting patch to false keeps the retry out of
                    // this branch, so it cannot loop, and lets step 1 decrypt the full package
                    // when encryptKey is set.
                    updateInfo.patch = false;
                    updateInfo.url = updateInfo.fullPackageUrl;
                    updateInfo.fileSize = updateInfo.fullPackageSize;
                    updateInfo.md5 = updateInfo.fullPackageMd5;
                    updateInfo.compressTwice = updateInfo.fullPackageCompressTwice;
                    download(updateInfo, localZipLastModified, listener);
                }
                return;
            } else {
                logger.info("patch succ bid={}", updateInfo.bid);
            }
        }

        // 4.解压缩
        if (OfflinePkgStore.getInstance().unpackTempZip(context, updateInfo.bid)) {
            logger.info("unpackZip succ bid={}", updateInfo.bid);
        } else {
            logger.error("unpackZip fail, {}, {}", updateInfo.toString(), downloadInfo.toString());
            notifyError(updateInfo.bid, updateInfo.url, 1, listener);
            return;
        }

        // 5.完整性校验
        if (!OfflineManager.sConfig.quickVerify) {
            // Passes bid as the verify code, which verifyDirectory stores in
            // OfflineSecurity.verifyCode before checking signature and MD5s.
            String bizLocalStorageDir = OfflinePkgStore.getInstance().getBizPath(context, updateInfo.bid);
            if (!OfflineSecurity.verifyDirectory(bizLocalStorageDir, updateInfo.bid)) {
                logger.error("verify fail, {}, {}", updateInfo.toString(), downloadInfo.toString());
                OfflinePkgStore.getInstance().isBidReady(context, updateInfo.bid);
                notifyError(updateInfo.bid, updateInfo.url, 5, listener);
                return;
            } else {
                logger.info("verify succ bid={}", updateInfo.bid);
            }
        }

        // 6.完成
        logger.info("bid={}解密解压校验成功", updateInfo.bid);
        // markUpdated runs before the success post is queued.
        OfflineStateStore.getInstance().markUpdated(updateInfo.bid);
        notifySuccess(updateInfo.bid, updateInfo.url, listener);
    }

    /**
     * Posts the callback to the main thread so the listener is not called on the download worker
     * thread. A null listener posts nothing, and the detail message is always empty here.
     */
    public final void notifyError(final String bid, final String url, final int error, final DownloadListener listener) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(bid, url, error, "");
                    }
                }
            });
        }
    }

    /**
     * Used in the shown code only for downloader failures, and carries the downloader's message as
     * detailMsg.
     */
    public final void notifyErrorDetail(final String bid, final String url, final int error, final String detailMsg, final DownloadListener listener) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(bid, url, error, detailMsg);
                    }
                }
            });
        }
    }

    public final void notifySuccess(final String bid, final String url, final DownloadListener listener) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(bid, url);
                    }
                }
            });
        }
    }

    /**
     * Deletes the file and only logs when deletion fails; the caller goes on to report its error
     * either way. logArgs fills the single placeholder in logFormat.
     */
    public final void warnDeleteFailed(String filePath, String logFormat, String logArgs) {
        if (!DataUtils.deleteFile(filePath)) {
            logger.warn(logFormat, logArgs);
        }
    }
}
