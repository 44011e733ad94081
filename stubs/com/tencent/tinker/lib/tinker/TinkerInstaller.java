// Stand-in for the hot-patch library's installer, written from its callers (hotpatch). It has no patching engine
// and applies no code: a received patch is recorded (copied to files/tinker/patch.apk, where
// TinkerApplicationHelper finds it as the loaded patch) and the result goes to the result service given at install:
// success once recorded, failure when the file can't be read. Before install it throws.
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TinkerInstaller {
    private static Class<? extends AbstractResultService> resultService;

    public static void setLogIml(TinkerLog.TinkerLogImp logImp) {
        TinkerLog.setTinkerLogImp(logImp);
    }

    /**
     * Only the result service is kept; Tinker uses the reporters, listener and patch step.
     */
    public static void install(ApplicationLike applicationLike, DefaultLoadReporter loadReporter, DefaultPatchReporter patchReporter,
                               DefaultPatchListener listener, Class<? extends AbstractResultService> resultServiceClass,
                               UpgradePatch upgradePatch) {
        resultService = resultServiceClass;
    }

    static File recorded(Context context) {
        return new File(context.getFilesDir(), "tinker/patch.apk");
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        if (resultService == null) {
            throw new TinkerRuntimeException("tinker is not installed");
        }
        PatchResult result = new PatchResult();
        result.rawPatchFilePath = patchLocation;
        try {
            File target = recorded(context);
            target.getParentFile().mkdirs();
            Files.copy(new File(patchLocation).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            result.isSuccess = true;
        } catch (IOException e) {
            result.isSuccess = false;
        }
        TinkerLog.i("Tinker.stand-in", "patch " + patchLocation + (result.isSuccess ? " recorded" : " unreadable"));
        // Runs on the caller's thread, where Tinker patches in a separate service process.
        AbstractResultService.runResultService(resultService, result);
    }
}
