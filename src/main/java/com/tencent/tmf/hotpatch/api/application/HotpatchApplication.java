/*
 * Extends Tinker's DefaultApplicationLike and installs patch support as soon as the base context
 * is attached, wiring in this module's log, load reporter, patch reporter, listener and result
 * service. Before the install, it keeps itself in a static field for getTinkerApplication and
 * publishes the Application and base Context through ContextHolder. When a patch has loaded, it
 * logs the patch package config and stores the parsed VERSION entry and the current version string
 * in static fields. Subclasses hook in through onAttachedBaseContext, which runs right after the
 * superclass attach.
 */
package com.tencent.tmf.hotpatch.api.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.TinkerRuntimeException;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.tencent.tmf.hotpatch.impl.ContextHolder;
import com.tencent.tmf.hotpatch.impl.controller.log.HotPatchLog;
import com.tencent.tmf.hotpatch.impl.service.HotPatchResultService;

import java.util.HashMap;
import java.util.Set;

import patch.HotPatchLoadReporter;
import patch.HotPatchPatchListener;
import patch.HotPatchPatchReporter;

public class HotpatchApplication extends DefaultApplicationLike {
    /**
     * Set in onBaseContextAttached and null until that runs.
     */
    private static ApplicationLike sApplicationLike;
    /**
     * Stays 0 unless a loaded patch's config carries a VERSION value that parses as an integer.
     */
    public static int mTinkerVersion;
    private static final String TINKER_VERSION = "VERSION";
    /**
     * Stays null unless a patch loaded successfully.
     */
    public static String mTinkerMd5;
    public static final String TAG = "TmfHotPatch";

    public HotpatchApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    public static ApplicationLike getTinkerApplication() {
        return sApplicationLike;
    }

    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // The subclass hook runs before sApplicationLike, ContextHolder and the Tinker install are
        // set up, so none of them is available inside it.
        onAttachedBaseContext(base);
        sApplicationLike = this;
        Application application = getApplication();
        ContextHolder.sApplication = application;
        ContextHolder.sContext = base;
        // The logger is set before install, so messages from the install itself go through
        // HotPatchLog.
        TinkerInstaller.setLogIml(new HotPatchLog());
        HotPatchLoadReporter patchUtils = new HotPatchLoadReporter(application);
        HotPatchPatchReporter loadUtils = new HotPatchPatchReporter(application);
        HotPatchPatchListener patchUtils2 = new HotPatchPatchListener(application);
        try {
            // A TinkerRuntimeException from install is logged and swallowed, so app start
            // continues and the load check below still runs.
            TinkerInstaller.install(this, patchUtils, loadUtils, patchUtils2, HotPatchResultService.class, new UpgradePatch());
        } catch (TinkerRuntimeException e) {
            TinkerLog.w(TAG, "补丁安装异常 -> " + Log.getStackTraceString(e));
        }
        if (TinkerApplicationHelper.isTinkerLoadSuccess(this)) {
            Intent tinkerResultIntent = getTinkerResultIntent();
            if (tinkerResultIntent != null) {
                HashMap intentPackageConfig = ShareIntentUtil.getIntentPackageConfig(tinkerResultIntent);
                if (intentPackageConfig != null) {
                    for (String str : (Set<String>) intentPackageConfig.keySet()) {
                        TinkerLog.i(TAG, "补丁配置信 -> " + str + " = " + ((String) intentPackageConfig.get(str)));
                    }
                    try {
                        // A missing or non-numeric VERSION throws here (a null value gives
                        // NumberFormatException), and the catch leaves mTinkerVersion at its old
                        // value; for example "3" gives 3.
                        mTinkerVersion = Integer.valueOf((String) intentPackageConfig.get(TINKER_VERSION)).intValue();
                    } catch (Throwable th) {
                        TinkerLog.e(TAG, "补丁版本号异常 -> " + Log.getStackTraceString(th));
                    }
                }
            }
            // Set even when there was no result intent or config, so the MD5 can be present while
            // the version stays 0.
            mTinkerMd5 = TinkerApplicationHelper.getCurrentVersion(this);
            TinkerLog.i(TAG, "补丁版本号 -> " + mTinkerVersion + ", MD5 = " + mTinkerMd5);
            // Returning here skips the no-patch log below.
            return;
        }
        TinkerLog.i(TAG, "无补丁加载/补丁未加载");
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onAttachedBaseContext(Context base) {
    }
}
