/*
 * Downloads a file to a given directory on one background HandlerThread and reports an integer
 * result code through an IDownloadCallback. queueGetFile wraps doGetFile in a Runnable and posts
 * it, so queued downloads run one at a time in posting order. doGetFile first reuses an existing
 * local file when its MD5 matches, reporting 0. Otherwise it configures the shared HttpGetFile and
 * passes on whatever code that download returns.
 */
package com.tencent.tmf.hotpatch.impl.controller.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.tmf.hotpatch.api.controller.download.IDownloadCallback;
import com.tencent.tmf.hotpatch.impl.ContextHolder;
import com.tencent.tmf.hotpatch.impl.utils.FileUtil;
import com.tencent.tmf.hotpatch.impl.utils.netutils.HttpGetFile;

import java.io.File;

/**
 *
 * @Description: 下载补丁异步操作类
 */
public class DownloadService {

    private static volatile DownloadService sInstance;
    /**
     * Static but assigned in the constructor, so each construction starts another thread and
     * replaces this handler.
     */
    private static Handler mDownloadHandler;
    private HttpGetFile mHttpGetFile;

    public DownloadService() {
        HandlerThread handlerThread = new HandlerThread("tmf_tinker_manager_handler_thread");
        handlerThread.start();
        mDownloadHandler = new Handler(handlerThread.getLooper());
        mHttpGetFile = new HttpGetFile(ContextHolder.sContext);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one instance is built.
     */
    public static DownloadService get() {
        if (sInstance == null) {
            synchronized (DownloadService.class) {
                if (sInstance == null) {
                    sInstance = new DownloadService();
                }
            }
        }
        return sInstance;
    }

    /**
     * 异步下载文件
     *
     * @param savePath
     * @param saveName
     * @param url
     * @param MD5
     * @param useNoContentLength
     * @param callback
     */
    public void queueGetFile(final String savePath, final String saveName, final String url, final String MD5,
                             final boolean useNoContentLength, final IDownloadCallback callback) {
        Runnable r = new Runnable() {
            public void run() {
                doGetFile(savePath, saveName, url, MD5, useNoContentLength, callback);
            }
        };
        mDownloadHandler.post(r);
    }

    /**
     * 下载文件
     *
     * @param savePath           要保存文件的路径
     * @param saveName           要保存的文件名称
     * @param url                网络地址
     * @param MD5                文件md5
     * @param useNoContentLength http默认使用NO_compressed & content_length结合方式效果最佳
     * @param callback
     */
    public void doGetFile(String savePath, String saveName, String url, final String MD5,
                          boolean useNoContentLength, IDownloadCallback callback) {
        int ret = -1;
        try {
            // The file name falls back to the MD5, so a call with only an MD5 still finds a cached
            // copy named after it.
            String localName = !TextUtils.isEmpty(saveName) ? saveName : MD5;
            File localFile = new File(savePath + File.separator + localName);
            if (!TextUtils.isEmpty(localName) && localFile.exists()) {
                // md5匹配
                if (TextUtils.isEmpty(MD5) || MD5.equalsIgnoreCase(FileUtil.getFileMD5(localFile))) {
                    if (callback != null) {
                        callback.onFinish(0);
                    }
                    return;
                } else {
                    // A mismatched file is removed before downloading so the new data is written
                    // to a fresh file.
                    localFile.delete();
                }
            }

            // These setters change state on the single shared HttpGetFile; if both name and MD5
            // are empty, neither name setter runs.
            mHttpGetFile.setSavePath(savePath);
            if (!TextUtils.isEmpty(saveName)) {
                mHttpGetFile.setSaveName(saveName);
            } else if (!TextUtils.isEmpty(MD5)) {
                mHttpGetFile.setSaveName(MD5);
            }

            HttpGetFile.DataMd5Cheker dataMd5cheker = null;
            if (!TextUtils.isEmpty(MD5)) {
                // Verifies the downloaded file case-insensitively; any error while hashing counts
                // as a mismatch.
                dataMd5cheker = new HttpGetFile.DataMd5Cheker() {
                    @Override
                    public boolean isMatch(String targetPath) {
                        try {
                            String dataMd5 = FileUtil.getFileMD5(new File(targetPath));
                            return !TextUtils.isEmpty(dataMd5) && dataMd5.equalsIgnoreCase(MD5);
                        } catch (Throwable e) {
                            return false;
                        }
                    }
                };
            }

            ret = mHttpGetFile.doGetFile(MD5, url, useNoContentLength, dataMd5cheker);
            if (callback != null) {
                callback.onFinish(ret);
            }
        } catch (Throwable e) {
            ret = -1;
            if (callback != null) {
                callback.onFinish(ret);
            }
        }
    }

}
