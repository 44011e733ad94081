/*
 * Process, activity and package queries built on ActivityManager and PackageManager. They check
 * whether a View, Activity or Fragment is gone, which process and activity are current, and
 * whether the app, a package or a service is present or in front. Another method builds an install
 * intent for an APK file. getTopActivity reads the first running task's top activity, and both
 * isActivityOnForeground and isTopActivity compare against it. Many methods return false, "" or
 * null instead of throwing when the context or a system service is missing.
 */
package com.tencent.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

public class ProcessUtils {

    /**
     * 判断Activity或者View是否已经被销毁
     *
     * @param object
     * @return true表示已经被销毁了，false表示还未被销毁
     */
    public static boolean assertIsDestroy(Object object) {
        // The three type checks are independent ifs. An object that matches none of them, or that
        // passes the checks for its type, returns false.
        boolean isDestroy = false;
        if (object == null){
            return true;
        }

        if (object instanceof View) {
            View view = (View) object;
            if (view.getContext() == null) {
                isDestroy = true;
            }
        }

        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            if (activity.isFinishing()) {
                isDestroy = true;
            }
        }

        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            // A Fragment counts as destroyed when it is not added, is detached or has no host
            // activity. Only androidx Fragments are recognized.
            if (!fragment.isAdded() || fragment.isDetached() || fragment.getActivity() == null) {
                isDestroy = true;
            }
        }
        return isDestroy;
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            // Returns true when at least one activity resolves the intent. A NullPointerException
            // anywhere in the lookup yields false.
            return !pm.queryIntentActivities(intent, 0).isEmpty();

        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * 获取当前进程名字
     */
    public static String getProcessName(Context context) {
        // A null context or a missing ActivityManager gives "". A pid that matches no running
        // process falls through to null, so callers must handle both results.
        if (context == null) {
            return "";
        }
        int pid = Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    private static ComponentName getTopActivity(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName componentName = null;
        if (am != null) {
            // Asks for at most one task and takes the first entry's top activity as the current
            // one. null means no task was returned.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                componentName = runningTaskInfos.get(0).topActivity;
            }
        }
        return componentName;
    }

    public static Intent installApk(Context context, File file, String authority) {
        if (file != null && file.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");

            // From API 24, the read-URI grant lets the receiving installer open the data URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                intent.addFlags(intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // NEW_TASK lets the returned intent be started from a non-Activity context. The method
            // only builds the intent, and returns null when the file is null or missing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            intent.setDataAndType(FileUtils.getUriForFile(context, authority, file), "application/vnd.android.package-archive");
            return intent;
        }

        return null;
    }

    public static Boolean isActivityOnForeground(Context context, ComponentName componentName) {
        ComponentName component = getTopActivity(context);
        if (component == null) {
            return false;
        }
        // ComponentName equality compares both the package and the class name.
        return component.equals(componentName);
    }

    public static boolean isAppInstalled(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and compares the uri argument exactly against each package
        // name. An empty uri returns false without querying.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        boolean isInstalled = false;
        if (pinfo != null && pinfo.size() > 0) {
            int count = pinfo.size();
            for (int i = 0; i < count; i++) {
                PackageInfo info = pinfo.get(i);
                if (info != null) {
                    if (!TextUtils.isEmpty(info.packageName) && uri.equals(info.packageName)) {
                        isInstalled = true;
                        break;
                    }
                }
            }
        }
        return isInstalled;
    }

    public static Boolean isAppOnForeground(Context context) {
        if (context == null) {
            return false;
        }
        boolean isOnForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        if (processInfo == null) {
            return false;
        }
        String packName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            // Only the process named exactly after the package is examined, so other processes of
            // the app are ignored. The app counts as foreground only when importance equals
            // IMPORTANCE_FOREGROUND; any other level, such as IMPORTANCE_VISIBLE, returns false.
            if (info.processName.equals(packName)) {
                isOnForeground = (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                break;
            }
        }
        return isOnForeground;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        if (context == null)
            return false;

        if (TextUtils.isEmpty(serviceName))
            return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null){
            return false;
        }
        List<ActivityManager.RunningServiceInfo> serviceList;
        // Integer.MAX_VALUE asks for every running service. serviceName must be a fully qualified
        // class name, because it is compared exactly with getClassName.
        serviceList = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceList != null && serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo service = serviceList.get(i);
                if (service != null){
                    ComponentName componentName = service.service;
                    if (componentName!= null && !TextUtils.isEmpty(componentName.getClassName())){
                        if (service.service.getClassName().equals(serviceName)){
                            return  true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean isTopActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // A destroyed activity is never the top one. isDestroyed exists only from API 17, so older
        // devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                activity.isDestroyed()) {
            return false;
        }
        ComponentName curTopActivityComName = getTopActivity(activity);
        if (curTopActivityComName == null) {
            return false;
        }
        // Only class names are compared, not packages, using the activity's runtime class.
        if (curTopActivityComName.getClassName().equals(activity.getClass().getName())) {
            return true;
        } else {
            return false;
        }
    }
}
