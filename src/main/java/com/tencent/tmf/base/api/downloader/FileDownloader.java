/*
 * Downloads a URL into a directory through the internal DownloadManager and fans each task's
 * results out to every caller waiting on it. download checks network, parameters and directory,
 * short-circuits when the target file already exists, then builds a task and registers the
 * callback in runningList under the task id. The task's listeners feed callbackProgress,
 * callbackSucc and callbackError, which read runningList under the lock and post each callback to
 * the UI thread. Finish and error events are then posted again to a single background thread.
 * Success and error remove the id from runningList.
 */
package com.tencent.tmf.base.api.downloader;

import android.text.TextUtils;

import com.tencent.tmf.base.internal.download.DownloadErrorInfo;
import com.tencent.tmf.base.internal.download.DownloadListener;
import com.tencent.tmf.base.internal.download.DownloadManager;
import com.tencent.tmf.base.internal.download.DownloadSettings;
import com.tencent.tmf.base.internal.download.ProgressCallback;
import com.tencent.tmf.base.internal.download.ProgressInfo;
import com.tencent.tmf.base.internal.download.StartListener;
import com.tencent.tmf.base.internal.download.task.DownloadTask;
import com.tencent.tmf.base.internal.download.utils.FileNameUtil;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.thread.ThreadManager;
import com.tencent.tmf.base.api.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class FileDownloader implements IFileDownloader {

    private static final Logger mLogger = TMFBaseLoggerFactory.getLogger("TMFBase", "FileDownloader");
    /**
     * Guards runningList, which download writes on the caller's thread and the task listener
     * callbacks read and modify.
     */
    private final ReentrantLock lock;
    /**
     * Maps each active download id to the callbacks of every request that joined that task.
     * Entries are added in download and removed on completion or error.
     */
    private final Map<Integer, List<DownloadCallback>> runningList;

    /**
     * Holder idiom: INSTANCE is created on the first call to get(), so the constructor's
     * DownloadManager.init uses whatever context TMFBase.init stored before that call.
     */
    public static final class SingleHolder {
        private static final FileDownloader INSTANCE = new FileDownloader();
        private SingleHolder() {
        }
    }

    public static IFileDownloader get() {
        return FileDownloader.SingleHolder.INSTANCE;
    }

    private FileDownloader() {
        // 不支持断点续传下载
        DownloadSettings settings = new DownloadSettings.Builder().setSupportResume(false).build();
        // Requires TMFBase.init to have run first, because the context comes from it.
        DownloadManager.init(TMFBase.getContext(), settings);

        lock = new ReentrantLock();
        runningList = new HashMap<>();
    }

    @Override
    public void cancel(int downloadId) {
        DownloadManager.cancel(downloadId);
    }

    @Override
    public int download(final DownloadConfig downloadConfig, final DownloadCallback callback) {
        final String url = downloadConfig.getUrl();
        String downloadPath = downloadConfig.getDownloadPath();
        String fileName = downloadConfig.getFileName();

        // Checks run in order: network, then parameters, then directory. Each failure reports
        // through the single-callback callbackError and returns -1 without creating a task.
        if (!SystemUtil.isNetworkConnected(TMFBase.getContext())) {
            mLogger.error("no network, url={}", url);
            callbackError(DownloadCode.createNoNetworkError(), callback);
            return -1;
        }

        if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(url)) {
            mLogger.error("download param error url={} dirPath={}", url, downloadPath);
            callbackError(DownloadCode.createParamError(), callback);
            return -1;
        }

        File dir = new File(downloadPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                mLogger.error("create dir={} fail", downloadPath);
                callbackError(DownloadCode.createDownloadDirCreateFail(), callback);
                return -1;
            }
        }

        // Without an explicit name, FileNameUtil derives the file name from the URL.
        if (TextUtils.isEmpty(fileName)) {
            fileName = FileNameUtil.getFileName(url);
        }

        final File downloadFile = new File(dir, fileName);
        // An existing file counts as a finished download. The callback gets a 100 percent progress
        // event and a finish event with id 0, and download returns 0 without creating a task.
        if (downloadFile.exists()) {
            mLogger.info("url={}, file={} exist", url, downloadFile.getAbsolutePath());

            callbackSucc(url,
                    0,
                    downloadFile.getAbsolutePath(),
                    100,
                    downloadFile.length(),
                    callback);
            return 0;
        }

        // Two requests whose tasks have the same id are treated as one download. The later request
        // only appends its callback and returns the same id, and no listeners are attached for it.
        DownloadTask task = DownloadManager.createTask(url, downloadPath, fileName).build();
        final int downloadId = task.getDownloadId();
        try {
            lock.lock();
            if (runningList.containsKey(downloadId)) {
                mLogger.info("download task[url={} dirPath={} fileName={} downloadId={}]exist, add callback to cache",
                        url,
                        dir,
                        fileName,
                        downloadId);
                List<DownloadCallback> callbacks = runningList.get(downloadId);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                }
                callbacks.add(callback);
                return downloadId;
            }

            mLogger.info("add download task[url={} dirPath={} fileName={} downloadId={}]", url, dir, fileName, downloadId);
            List<DownloadCallback> callbacks = new ArrayList<>();
            callbacks.add(callback);
            // The entry is stored before any listener is attached, so events raised through those
            // listeners find the list.
            runningList.put(downloadId, callbacks);
        } finally {
            lock.unlock();
        }

        // Each new task gets its own ProgressListener, so the last reported percentage is tracked
        // per task.
        task.setStartListener(new StartListener() {
            @Override
            public void onStartOrResume() {
                mLogger.info("start download url={}", url);
            }
        }).setProgressCallback(new ProgressListener()).setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadComplete(int id) {
                mLogger.info("onDownloadComplete:{}", url);
                // callbackSucc removes the id from runningList, so a later request for the same
                // target finds the file on disk instead.
                callbackSucc(url, id, downloadFile.getAbsolutePath());
            }

            @Override
            public void onError(int id, DownloadErrorInfo errorInfo) {
                mLogger.warn("downloadId:{} onError:{}", id, errorInfo.toString());
                callbackError(id, errorInfo);
            }
        });
        return downloadId;
    }


    /**
     * Reports a failure to a single caller that was never put in runningList. The
     * background-thread error is posted from inside the UI runnable, so it always follows the
     * UI-thread call.
     */
    private void callbackError(final DownloadError error, final DownloadCallback callback) {
        ThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onErrorOnUiThread(error);

                    ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onErrorOnThread(error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns byte counts into whole percentages and forwards only increases. Since values start
     * above 0 and must strictly rise, a task reports at most 100 progress events.
     */
    public class ProgressListener implements ProgressCallback {

        private int lastProgressInt = 0;

        private ProgressListener() {
        }

        @Override
        public void onProgress(ProgressInfo progressInfo) {

            if (null == progressInfo) {
                return;
            }

            // Example: 250 of 1000 bytes gives 0.25, which becomes 25. A later 259 bytes also
            // gives 25 (25.9 truncated) and is dropped because it is no increase.
            float percent = progressInfo.downloadedBytes * 1.0f / progressInfo.totalBytes;
            int progressInt = (int) (percent * 100);
            if (progressInt > lastProgressInt) {
                lastProgressInt = progressInt;
                callbackProgress(progressInfo.downloadId, progressInt, progressInfo.totalBytes);
            }
        }
    }

    /**
     * Removes the id before notifying, so each task reports its error once, and later progress
     * events for it find no list.
     */
    private void callbackError(int downloadId, DownloadErrorInfo errorInfo) {
        try {
            lock.lock();

            List<DownloadCallback> callbacks = runningList.get(downloadId);
            runningList.remove(downloadId);

            if (null == callbacks) {
                return;
            }

            // One DownloadError, carrying the task id and the manager's code and message, is
            // shared by all callbacks.
            final DownloadError error = new DownloadError(downloadId, errorInfo.getCode(), errorInfo.getMessage());
            for (final DownloadCallback callback : callbacks) {
                if (null == callback) {
                    continue;
                }

                ThreadManager.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onErrorOnUiThread(error);

                            ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onErrorOnThread(error);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions while posting are logged. The finally block still releases the lock.
            mLogger.error("callbackError: {}", e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Progress leaves the entry in place. Every callback receives the same DownloadProgressInfo on
     * the UI thread only, with no background-thread counterpart.
     */
    private void callbackProgress(int downloadId, int progress, long receiveDataLen) {
        try {
            lock.lock();
            List<DownloadCallback> callbacks = runningList.get(downloadId);
            if (null != callbacks && callbacks.size() > 0) {
                final DownloadProgressInfo downloadProgressInfo = new DownloadProgressInfo(progress, receiveDataLen);
                for (final DownloadCallback callback : callbacks) {
                    ThreadManager.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onProgressOnUiThread(downloadProgressInfo);
                            }
                        }
                    });
                }
            } else {
                // A missing list, such as after success or error has removed the id, is only
                // logged.
                mLogger.error("callbackProgress, downloadCallbacks is empty");
            }
        } catch (Exception e) {
            mLogger.error("callbackProgress: {}", e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Completion path for a real task. It works like callbackError, but delivers
     * onFinishOnUiThread and then onFinishOnThread with one shared DownloadInfo.
     */
    private void callbackSucc(final String url, final int downloadId, final String downloadedFilePath) {
        try {
            lock.lock();

            List<DownloadCallback> callbacks = runningList.get(downloadId);
            runningList.remove(downloadId);

            if (null == callbacks) {
                return;
            }

            final DownloadInfo downloadInfo = new DownloadInfo(url, downloadId, downloadedFilePath);
            for (final DownloadCallback callback : callbacks) {
                if (null == callback) {
                    continue;
                }

                ThreadManager.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == callback) {
                            return;
                        }

                        callback.onFinishOnUiThread(downloadInfo);

                        ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.onFinishOnThread(downloadInfo);
                                }
                            }
                        });

                    }
                });
            }
        } catch (Exception e) {
            mLogger.error("callbackSucc: {}", e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Variant for a file already on disk. It notifies only the given callback, sends a progress
     * event before the finish events, and uses neither runningList nor the lock.
     */
    private void callbackSucc(final String url, final int downloadId, final String downloadedFilePath,
                              final int progress,
                              final long receiveDataLen,
                              final DownloadCallback callback) {
        final DownloadInfo downloadInfo = new DownloadInfo(url, downloadId, downloadedFilePath);
        ThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null == callback) {
                    return;
                }

                DownloadProgressInfo downloadProgressInfo = new DownloadProgressInfo(progress, receiveDataLen);
                callback.onProgressOnUiThread(downloadProgressInfo);
                callback.onFinishOnUiThread(downloadInfo);

                ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFinishOnThread(downloadInfo);
                        }
                    }
                });

            }
        });
    }

}
