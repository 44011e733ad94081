/*
 * Accepts log calls on any thread and hands each one, as a pooled LogInfo record, to a dedicated
 * background looper; separately, it deletes old files from the configured log directory on a
 * shared executor. The constructor records the process id and package name, then initialize starts
 * the "FileLogThread" HandlerThread, builds the LogHandler on its looper and queues one cleanup
 * pass. logMessage filters by the config, fills a record, tags it "pid-threadId" and sends it as
 * message what = 1 for the LogHandler to consume.
 */
package com.tencent.could.component.common.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.could.component.common.utils.ExecutorHolder;
import com.tencent.could.component.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class FileLogger {
    public LogConfig config;
    public HandlerThread workerThread;
    public LogHandler handler;
    public int processId;
    public String packageName;
    public WeakReference<Context> contextRef;

    public FileLogger(Context context, LogConfig logConfig) {
        this.config = logConfig;
        this.processId = android.os.Process.myPid();
        this.packageName = context.getPackageName();
        this.contextRef = new WeakReference<>(context);
        // Called last because LogHandler is given the config and context stored above.
        initialize(context);
    }

    private void deleteExpiredFiles(String directory) {
        if (contextRef == null){
            return;
        }
        Context context = contextRef.get();
        boolean hasPermission = ThreadUtils.hasPermissions(context, ThreadUtils.PERMISSIONS);
        if (!hasPermission){
            return;
        }
        if (TextUtils.isEmpty(directory)){
            return;
        }
        File root = new File(directory);
        File[] listFiles = root.listFiles();
        if (listFiles == null || listFiles.length == 0){
            return;
        }
        for (File file : listFiles){
            // Subdirectories are neither entered nor deleted.
            if (file.isDirectory()){
                continue;
            }

            try {
                // Example: with the default three-day maxAge, a file last modified four days ago
                // has timeFile below the cutoff and is deleted, while one modified two days ago
                // stays.
                long timeSubtract = System.currentTimeMillis() - config.maxAge;
                long timeFile = file.lastModified();
                if (timeFile < timeSubtract){
                    boolean result = file.delete();
                    if (!result){
                        String error = "delete file error : path " + file.getCanonicalPath();
                    }
                }
            } catch (IOException e){
                String error = "readAnCheckLocalFile error : " + e.getMessage();
            }
        }

    }

    public final void scheduleCleanup(String directory) {
        ExecutorHolder holder = ExecutorHolder.InstanceHolder.INSTANCE;
        // Once the executor is shut down, the cleanup is silently skipped.
        if (!holder.executor.isShutdown()) {
            holder.executor.execute(() -> deleteExpiredFiles(directory));
        }
    }

    public void initialize(Context context) {
        workerThread = new HandlerThread("FileLogThread");
        // Started before getLooper, which returns null for a HandlerThread that is not alive.
        workerThread.start();
        handler = new LogHandler(workerThread.getLooper(), config, context);
        scheduleCleanup(config.directory); // 初始化时立即清理一次
    }


    public void logMessage(int logLevel, String tag, String msg) {
        if (!config.enabled) {
            return;
        }
        // Levels are the android.util.Log constants, from VERBOSE 2 to ASSERT 7; with minLevel
        // WARN, a DEBUG call returns here.
        if (logLevel < config.minLevel) {
            return;
        }
        if (config.checkLevel) {
            if (logLevel != Log.VERBOSE && logLevel != Log.DEBUG && logLevel != Log.INFO
                    && logLevel != Log.WARN && logLevel != Log.ERROR && logLevel != Log.ASSERT) {
                String error = "do not know logLevel ！ msg: " + msg;
            }
            // ASSERT also goes to Log.wtf, but only while checkLevel is on; the record is queued
            // either way.
            if (logLevel == Log.ASSERT) {
                Log.wtf(tag, msg);
            }
        }

        LogInfoPool pool = LogInfoPool.InstanceHolder.instance;
        LogInfo info;
        // Acquisition is locked because logMessage can run on several threads that share the one
        // pool.
        synchronized (LogInfoPool.class) {
            info = pool.pool.acquire();
        }
        // An empty pool yields null, so a fresh record is allocated.
        if (info == null){
            info = new LogInfo(logLevel, tag, msg);
        } else {
            info.timestamp = System.currentTimeMillis();
            info.level = logLevel;
            info.tag = tag;
            info.message = msg;
        }
        long threadId = Thread.currentThread().getId();
        info.threadInfo = processId + "-" + threadId;
        info.packageName = packageName;
        Handler threadHandler = handler;
        if (threadHandler != null) {
            Message message = threadHandler.obtainMessage();
            message.what = 1;
            message.obj = info;
            threadHandler.sendMessage(message);
        }
    }
}
