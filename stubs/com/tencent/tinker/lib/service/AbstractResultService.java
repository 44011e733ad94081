// Stand-in for the hot-patch library's result service, written from its callers (HotPatchResultService): the
// result is handed to a new instance of the class given at install.
package com.tencent.tinker.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbstractResultService extends Service {
    public abstract void onPatchResult(PatchResult result);

    public static void runResultService(Class<? extends AbstractResultService> service, PatchResult result) {
        try {
            // Calls a bare instance; no service starts.
            service.getDeclaredConstructor().newInstance().onPatchResult(result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
