/*
 * Downloads a patch file through the shared FileDownloader and reports one result code to the
 * caller's callback. The result is 0 when the finished file's MD5 matches the expected value, -9
 * on a mismatch, or the downloader's own error code when the download fails. Only the
 * thread-variant callbacks report results; the UI-thread finish and error variants do nothing.
 */
package com.tencent.tmf.hotpatch.impl.controller.download;

import android.text.TextUtils;

import com.tencent.tmf.base.api.downloader.DownloadCallback;
import com.tencent.tmf.base.api.downloader.FileDownloader;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.hotpatch.api.controller.download.IDownloadCallback;
import com.tencent.tmf.hotpatch.api.controller.download.IDownloadController;
import com.tencent.tmf.hotpatch.impl.utils.FileUtil;

import java.io.File;

/**
 *
 * @Description: 下载逻辑实现
 */
public class DownloadController implements IDownloadController {

    private Logger logger = TMFBaseLoggerFactory.getLogger("NewProtocol_DownloadController", "");

    /**
     * Returns true only when the computed MD5 is non-empty and equals the expected value ignoring
     * case. A null expected value, an empty digest, or any exception gives false.
     */
    private boolean isMatch(String targetPath, String downloadMd5) {
        try {
            String dataMd5 = FileUtil.getFileMD5(new File(targetPath));
            return !TextUtils.isEmpty(dataMd5) && dataMd5.equalsIgnoreCase(downloadMd5);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void download(final String url, final String targetDir, final String targetName, final String md5,
                         final IDownloadCallback callback) {
        // The directory and name given here must agree with the path rebuilt in onFinishOnThread,
        // where the file is checked.
        DownloadConfig downloadConfig = new DownloadConfig(url, targetDir, targetName);
        FileDownloader.get().download(downloadConfig, new DownloadCallback() {

            @Override
            public void onFinishOnUiThread(DownloadInfo downloadInfo) {

            }

            /**
             * 补丁下载成功回调
             *
             * @param downloadInfo
             */
            @Override
            public void onFinishOnThread(DownloadInfo downloadInfo) {
                logger.json(downloadInfo);
                // For example, targetDir "/data/p" and targetName "a.apk" give "/data/p/a.apk" on
                // a platform whose separator is "/".
                final String targetPath = targetDir + File.separator + targetName;
                if (isMatch(targetPath, md5)) {
                    callback.onFinish(0);
                } else {
                    // A completed download whose content fails the MD5 check is reported as -9.
                    callback.onFinish(-9);
                }
            }

            /**
             * 补丁下载失败回调
             *
             * @param downloadError
             */
            @Override
            public void onErrorOnThread(DownloadError downloadError) {
                logger.json(downloadError);
                // Passes the downloader's error code straight through, so the caller tells failure
                // kinds apart by that code.
                callback.onFinish(downloadError.getCode());
            }

            @Override
            public void onProgressOnUiThread(DownloadProgressInfo downloadProgressInfo) {
                // Progress is only logged; the caller's callback is never told about progress.
                logger.info("progress={} totalBytes={}", downloadProgressInfo.getProgress(), downloadProgressInfo.getTotalBytes());
            }

            @Override
            public void onErrorOnUiThread(DownloadError downloadError) {
            }

        });
    }
}
