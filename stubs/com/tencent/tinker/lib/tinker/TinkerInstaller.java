// Stand-in for the hot-patch library's installer, written from its callers (hotpatch). It has no patching engine:
// a received patch is reported as failed to the result service given at install; before install it throws.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.TinkerRuntimeException;

public class TinkerInstaller {
    private static Class<? extends AbstractResultService> resultService;

    public static void setLogIml(TinkerLog.TinkerLogImp logImp) {
        TinkerLog.setTinkerLogImp(logImp);
    }

    public static void install(ApplicationLike applicationLike, DefaultLoadReporter loadReporter, DefaultPatchReporter patchReporter,
                               DefaultPatchListener listener, Class<? extends AbstractResultService> resultServiceClass,
                               UpgradePatch upgradePatch) {
        resultService = resultServiceClass;
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        if (resultService == null) {
            throw new TinkerRuntimeException("tinker is not installed");
        }
        PatchResult result = new PatchResult();
        result.isSuccess = false;
        result.rawPatchFilePath = patchLocation;
        AbstractResultService.runResultService(resultService, result);
    }
}
