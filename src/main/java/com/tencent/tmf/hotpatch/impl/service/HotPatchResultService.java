package com.tencent.tmf.hotpatch.impl.service;

import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tmf.hotpatch.api.HotPatchManager;

/**
 * Receives Tinker's merge result and passes it to HotPatchManager.
 */
public class HotPatchResultService extends AbstractResultService {
    @Override
    public void onPatchResult(PatchResult result) {
        TinkerLog.i("TmfHotPatch", "patch result -> " + result.isSuccess + ", " + result.rawPatchFilePath);
        HotPatchManager.getInstance().onMergeResult(result.isSuccess);
    }
}
