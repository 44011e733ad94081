/*
 * Copies logcat output for this process into text files on disk. init builds dated app and WebView
 * file paths, records the current pid and starts two logcat processes. saveLog then pumps one
 * process's output into its file on a background thread. saveAppLog and saveWebViewLog run init
 * only when their process field is still null, and a single init call starts both processes.
 * initTag starts its own tag-filtered logcat.
 */
package com.tencent.core.helper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.base.util.DateUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.core.util.ApplicationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 保存日志
 */
public class LogcatHelper {

    private String appLogPath;
    private String webLogPath;

    private Process webExec;//webviewLog

    private Process appExec;//app log
    /**
     * Set by both init and initTag, and read by saveLog's line filter.
     */
    private int pid;
    private String appRunning; //logcat  | grep "(进程)"
    private String webRunning; // logcat -s WebView
    private String logTagPath;

    private static volatile LogcatHelper instance;

    private LogcatHelper() {
    }

    public static LogcatHelper getInstance() {
        if (instance == null) {
            instance = new LogcatHelper();
        }

        return instance;
    }

    private void init() {
        Context context = ApplicationUtils.getContext();
        appLogPath = FileUtils.getDiskFileDir(context, "log", "app-" + DateUtils.getDayTime() + ".txt");
        webLogPath = FileUtils.getDiskFileDir(context, "log", "web-" + DateUtils.getDayTime() + ".txt");
        if (TextUtils.isEmpty(appLogPath)) {
            appLogPath = FileUtils.getDiskFileDir(context, "log", "app-" + DateUtils.getDayTime() + ".txt");
            webLogPath = FileUtils.getDiskFileDir(context, "log", "web-" + DateUtils.getDayTime() + ".txt");
        }

        pid = android.os.Process.myPid();
        // For example, with pid 1234 this builds the command logcat  | grep "(1234)".
        appRunning = "logcat  | grep \"(" + pid + ")\"";
        webRunning = "logcat -s WebView";

        try {
            // The command is run through sh -c because the pipe to grep needs a shell.
            appExec = Runtime.getRuntime().exec(new String[]{"sh", "-c", appRunning});
            webExec = Runtime.getRuntime().exec(webRunning);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void saveLog(Process process, String path) {
        // Each call makes its own pool, so every stream is read on its own thread and the caller
        // is not blocked.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(() -> {
            BufferedReader bufferedReader = null;
            FileOutputStream fouts = null;
            InputStream inputStream = null;
            try {
                inputStream = process.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 1024);
                String line;
                // FileOutputStream(File) truncates an existing file, so a second capture on the
                // same day replaces the earlier contents.
                fouts = new FileOutputStream(new File(path));
                // readLine returns null only when the logcat stream ends, so this loop lasts for
                // the life of the process.
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.length() != 0) {
                        // Only lines containing the pid digits are written, and this applies to
                        // tag captures too. With pid 1234, a line without "1234" is dropped.
                        if (line.contains(String.valueOf(pid))) {
                            //添加，回车键
                            fouts.write((DateUtils.getGMT8Time() + " ： " + line + "\n").getBytes());
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }

                    if (fouts != null) {
                        fouts.close();
                    }

                    // The process is destroyed once its stream has ended or a read has failed.
                    if (process != null) {
                        process.destroy();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public String getLogTagPath() {
        return logTagPath;
    }

    public void initTag(Context context, String tag) {
        // The file goes in the disk cache directory and is named from the tag and the day, for
        // example tag-day.txt.
        logTagPath = FileUtils.getDiskCacheFile(context, tag + "-" + DateUtils.getDayTime() + ".txt");

        pid = android.os.Process.myPid();
        String runing = "logcat -s " + tag;

        try {
            saveLog(Runtime.getRuntime().exec(runing), logTagPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveAppLog() {
        // This check makes init run lazily, only on the first call while appExec is still null.
        if (appExec == null) {
            init();
        }
        saveLog(appExec, appLogPath);
    }

    public void saveWebViewLog() {
        if (webExec == null) {
            init();
        }
        saveLog(webExec, webLogPath);
    }
}
