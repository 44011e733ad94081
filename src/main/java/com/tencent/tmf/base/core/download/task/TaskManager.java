package com.tencent.tmf.base.core.download.task;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tmf.base.core.download.TaskResult;
import com.tencent.tmf.base.core.download.TaskState;
import com.tencent.tmf.base.core.download.connection.Connection;
import com.tencent.tmf.base.core.download.model.DownloadInfo;
import com.tencent.tmf.base.core.download.util.FileNameUtil;
import com.tencent.tmf.base.internal.download.DownloadListener;
import com.tencent.tmf.base.internal.download.DownloadManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on a small pool and hands their results to the listener on the main thread.
 */
public final class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();
    /**
     * At most three downloads run at once; the rest wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Keyed by download id, so a task with a repeated id replaces the earlier entry. Entries leave
     * when the task ends or is cancelled.
     */
    private final Map<Integer, DownloadInfo> tasks = new ConcurrentHashMap<>();
    /**
     * Listener results are always delivered on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressStore progressStore = new ProgressStore();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public Connection newConnection() {
        return new Connection();
    }

    public ProgressStore getProgressCallback() {
        return progressStore;
    }

    public void submit(final DownloadInfo info) {
        tasks.put(info.getId(), info);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With resume off, any earlier temp file is deleted first so nothing of a previous
                // try is reused.
                if (!DownloadManager.getSettings().isSupportResume()) {
                    new File(FileNameUtil.getTempPath(info.getUrl(), info.getFileName())).delete();
                }
                // Blocks this pool thread until the download ends.
                final TaskResult result = DownloadTask.create(info).execute();
                // Does nothing if cancel already removed the entry.
                tasks.remove(info.getId());
                final DownloadListener listener = info.getDownloadListener();
                // Paused or cancelled tasks, and tasks without a listener, report nothing.
                if (listener == null || result.isCancelled() || result.isPaused()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            listener.onDownloadComplete(info.getId());
                        } else {
                            listener.onError(info.getId(), result.getError());
                        }
                    }
                });
            }
        });
    }

    public void cancel(int downloadId) {
        // Only marks the state; the running download must notice CANCELLED itself. Unknown or
        // finished ids are ignored.
        DownloadInfo info = tasks.remove(downloadId);
        if (info != null) {
            info.setState(TaskState.CANCELLED);
        }
    }

    /**
     * Where the offsets of resumable downloads would be kept; resume is off, so none are kept.
     */
    public static final class ProgressStore {

        public void update(int downloadId, long downloadedBytes, long timeMillis) {
        }

        public void remove(int downloadId) {
        }
    }
}
