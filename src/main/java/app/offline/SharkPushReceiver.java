/*
 * Receives offline-package update pushes over Shark and turns each pushed item into a download.
 * The constructor registers this object for command 15016. onRecvPush reports receipt of every
 * item and, depending on downloadMode and Wi-Fi state, hands each item to handleDownloadItem. That
 * method builds an UpdateInfo in a task posted to TaskDispatcher and calls downloadPackage, whose
 * listener reports the download outcome through ReportHelper. Every report carries the push id and
 * SharkExtra of the push it came from.
 */
package app.offline;

import Protocol.OfflinePackage.newpush.NewUpdateItem;
import Protocol.OfflinePackage.newpush.PatchInfo;
import Protocol.OfflinePackage.newpush.SCOfflinePackagePush;

import android.content.Context;

import com.qq.taf.jce.JceStruct;
import com.tencent.base.util.NetWorkUtils;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.report.ReportService;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkPushListenerEx;
import com.tencent.tmf.shark.api.SharkExtra;
import com.tencent.tmf.shark.api.Triple;

import offline.OfflinePkgStore;

import java.util.ArrayList;
import java.util.Iterator;

public class SharkPushReceiver implements ISharkPushListenerEx {
    public Context context;
    /**
     * Fixed at construction and read on every push to choose between report-only, Wi-Fi-only and
     * unconditional download.
     */
    public int downloadMode;
    public Logger logger = TMFBaseLoggerFactory.getLogger("TMFOffline", "BusynessPush");
    public ReportService reportService;

    public SharkPushReceiver(Context context, IShark iShark, int downloadMode) {
        this.context = context;
        this.downloadMode = downloadMode;
        this.reportService = ReportService.with(TMFBase.getsConfig());
        // Registers this listener for command 15016 with an empty SCOfflinePackagePush; onRecvPush
        // casts incoming structs to that type.
        iShark.registerSharkPushEx(15016, new SCOfflinePackagePush(), this);
        this.logger.info("register SharkPush init");
    }

    /**
     * The last-modified value comes from the local store and is forwarded to PackageDownloader
     * unchanged; the listener reports result 0 on success and 8 on error, both as download-phase
     * reports tagged with the task id from updateInfo.
     */
    public final void downloadPackage(final UpdateInfo updateInfo, long lastModified, final long pushId, final SharkExtra sharkExtra) {
        new PackageDownloader(this.context).download(updateInfo, lastModified, new DownloadListener() {
            @Override // offline.DownloadListener
            public void onProgress(String bid, String url, int progress, long size) {
                SharkPushReceiver.this.logger.info("shark push, download bid={} progress={} url={}", bid, Integer.valueOf(progress), url);
            }

            @Override // offline.DownloadListener
            public void onSuccess(String bid, String url) {
                ReportHelper.reportDownloaded(new ReportEvent(updateInfo.taskId, pushId, 0, sharkExtra, bid));
                SharkPushReceiver.this.logger.info("shark push, download bid={} succ", bid);
            }

            @Override // offline.DownloadListener
            public void onError(String bid, String url, int errCode, String errMsg) {
                ReportHelper.reportDownloaded(new ReportEvent(updateInfo.taskId, pushId, 8, sharkExtra, bid));
                SharkPushReceiver.this.logger.info("shark push, download bid={} fail errCode={}", bid, Integer.valueOf(errCode));
            }
        });
    }

    /**
     * The UpdateInfo is built inside a Runnable posted to TaskDispatcher; the local version
     * lookup, the patch choice and the download start all run inside that task.
     */
    public final void handleDownloadItem(final NewUpdateItem newUpdateItem, final long pushId, final SharkExtra sharkExtra) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                UpdateInfo updateInfo = new UpdateInfo();
                NewUpdateItem item = newUpdateItem;
                updateInfo.taskId = item.taskid;
                updateInfo.bid = item.strBid;
                updateInfo.version = item.version;
                // The defaults describe the full package: the same compress flag, URL, size and
                // MD5 feed both the full-package fields and the download fields, so without a
                // matching patch the full package is fetched.
                int compressFlag = item.fullPackageCompressTwice;
                updateInfo.fullPackageCompressTwice = compressFlag == 1;
                String fullUrl = (updateInfo.fullPackageUrl = item.fullPackageUrl);
                int fullSize = (updateInfo.fullPackageSize = item.fullPackageSize);
                String fullMd5 = (updateInfo.fullPackageMd5 = item.fullPackageMd5);
                updateInfo.encryptKey = item.encryptKey;
                updateInfo.patch = false;
                updateInfo.compressTwice = compressFlag == 1;
                updateInfo.url = fullUrl;
                updateInfo.fileSize = fullSize;
                updateInfo.md5 = fullMd5;
                // a patch built on the locally installed version replaces the full package
                int localVersion = OfflinePkgStore.getInstance().getBizVersion2(SharkPushReceiver.this.context, updateInfo.bid);
                ArrayList<PatchInfo> patchInfoList = newUpdateItem.patchInfoList;
                if (patchInfoList == null || patchInfoList.size() <= 0) {
                    SharkPushReceiver.this.logger.info("patchInfoList is empty");
                } else {
                    Iterator<PatchInfo> it = newUpdateItem.patchInfoList.iterator();
                    while (it.hasNext()) {
                        PatchInfo patchInfo = it.next();
                        if (patchInfo != null) {
                            // Matching runs through the whole list, so if several patches share
                            // the local source version the last one wins; a null entry is logged
                            // and skipped. Example: with local version 3 and patches from versions
                            // 2 and 3, the second is selected.
                            if (patchInfo.sourceVersion == localVersion) {
                                updateInfo.patch = true;
                                updateInfo.compressTwice = patchInfo.compressTwice;
                                updateInfo.url = patchInfo.url;
                                updateInfo.fileSize = patchInfo.filesize;
                                updateInfo.md5 = patchInfo.md5;
                            }
                        } else {
                            SharkPushReceiver.this.logger.warn("patchInfo is null");
                        }
                    }
                }
                // The last-modified time is looked up for the same bid and passed along whether a
                // patch or the full package was chosen.
                SharkPushReceiver.this.downloadPackage(updateInfo, OfflinePkgStore.getInstance().getLozZipLastModified(SharkPushReceiver.this.context, updateInfo.bid), pushId, sharkExtra);
            }
        });
    }

    @Override // com.tencent.tmf.shark.api.ISharkPushListenerEx
    public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, JceStruct jceStruct, SharkExtra sharkExtra) {
        // Every path of this method returns null; a null struct is logged with its sequence, push
        // and command ids and then dropped.
        if (jceStruct == null) {
            this.logger.warn("seqNo={}, pushId={}, cmdId={} push is null", Integer.valueOf(seqNo), Long.valueOf(pushId), Integer.valueOf(cmdId));
            return null;
        }
        this.logger.info("reciver shark push, seqNo={}, pushId={}, cmdId={}", Integer.valueOf(seqNo), Long.valueOf(pushId), Integer.valueOf(cmdId));
        if (sharkExtra != null) {
            this.logger.info("traceId is {}", sharkExtra.getTraceId());
        } else {
            this.logger.info("SharkExtra is null");
        }
        // Assumes the struct is the SCOfflinePackagePush type registered in the constructor; a
        // null or empty package list is logged and nothing is reported.
        ArrayList<NewUpdateItem> packageList = ((SCOfflinePackagePush) jceStruct).offlinePkg.offlinePackageList;
        if (packageList == null) {
            this.logger.warn("offlinePackageList is empty");
            return null;
        } else if (packageList.size() == 0) {
            this.logger.warn("offlinePackageList is empty");
            return null;
        } else {
            this.logger.info("onRecvPush downloadModeOnPush={}", Integer.valueOf(this.downloadMode));
            int mode = this.downloadMode;
            // mode 1 only reports the push, mode 3 downloads on Wi-Fi only
            if (mode == 1) {
                Iterator<NewUpdateItem> it = packageList.iterator();
                while (it.hasNext()) {
                    NewUpdateItem next = it.next();
                    ReportHelper.reportReceived(new ReportEvent(next.taskid, pushId, 1000, sharkExtra, next.strBid));
                }
                this.logger.info("download ignore");
                return null;
            } else if (mode != 3 || NetWorkUtils.isWifiConnected(this.context)) {
                Iterator<NewUpdateItem> it = packageList.iterator();
                while (it.hasNext()) {
                    NewUpdateItem next = it.next();
                    ReportHelper.reportReceived(new ReportEvent(next.taskid, pushId, 0, sharkExtra, next.strBid));
                    // Each item is reported as received before its download task is posted.
                    handleDownloadItem(next, pushId, sharkExtra);
                }
                return null;
            } else {
                Iterator<NewUpdateItem> it = packageList.iterator();
                while (it.hasNext()) {
                    NewUpdateItem next = it.next();
                    ReportHelper.reportReceived(new ReportEvent(next.taskid, pushId, 1001, sharkExtra, next.strBid));
                }
                this.logger.info("only wifi download");
                return null;
            }
        }
    }
}
