/*
 * Works out the name of the current process and caches the first non-empty answer in a static
 * field. getCurrentProcessName calls findProcessName up to four times. findProcessName first looks
 * for this process's pid in ActivityManager's list of running app processes, then falls back to
 * reading /proc/<pid>/cmdline. isMainProcess builds on that name, and errors become null or false.
 */
package com.tencent.tmf.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

public class ProcessUtils {
    /**
     * Never cleared once set, so every later call returns it without any lookup.
     */
    private static String cachedProcessName;

    public ProcessUtils() {
    }

    public static String getCurrentProcessName(Context cx) {
        try {
            if(!TextUtils.isEmpty(cachedProcessName)) {
                return cachedProcessName;
            }

            String processName = null;
            int istry = 0;

            // Try up to four times before giving up.
            do {
                processName = findProcessName(cx);
                if(!TextUtils.isEmpty(processName)) {
                    cachedProcessName = processName;
                    return processName;
                }

                ++istry;
            } while(istry <= 3);

            // Nothing is cached on failure, so the next call searches again from scratch.
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static int getMyProcessId() {
        return android.os.Process.myPid();
    }

    public static boolean isMainProcess(Context cx) {
        try {
            String processName = getCurrentProcessName(cx);
            String packageName = cx.getPackageName();
            // The main process is the one named exactly like the package, so a name with a ":"
            // suffix gives false; a null name throws here and is reported as false.
            return processName.equals(packageName);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public static String getProcessNameByPid(int pid) {
        BufferedReader br = null;
        try {
            // The file holds NUL-separated arguments; trim strips trailing NULs because it removes
            // every char at or below a space.
            br = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = br.readLine();
            if(!TextUtils.isEmpty(line)) {
                line = line.trim();
            }

            return line;
        } catch (Exception e) {
            // A missing pid or unreadable file gives null instead of an exception.
            return null;
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch (IOException ignored) {
            }

        }
    }

    private static String findProcessName(Context cx) {
        ActivityManager am = (ActivityManager)cx.getSystemService("activity");
        if(am == null) {
            return null;
        } else {
            java.util.List plist = am.getRunningAppProcesses();
            int p;
            if(plist != null) {
                p = getMyProcessId();
                Iterator iter = plist.iterator();

                while(iter.hasNext()) {
                    ActivityManager.RunningAppProcessInfo pi = (ActivityManager.RunningAppProcessInfo)iter.next();
                    // The first entry with this pid and a non-empty name wins.
                    if(pi.pid == p && !TextUtils.isEmpty(pi.processName)) {
                        return pi.processName;
                    }
                }
            }

            // Fall back to /proc when the running process list gives no match.
            p = getMyProcessId();
            String procName = getProcessNameByPid(p);
            // The /proc result is accepted only if it contains the package name; otherwise the
            // attempt counts as failed.
            return !TextUtils.isEmpty(procName) && procName.contains(cx.getPackageName())?procName:null;
        }
    }
}
