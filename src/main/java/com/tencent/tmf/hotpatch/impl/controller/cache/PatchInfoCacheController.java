/*
 * Persists and restores a patch-info vector as a file at the given path, tagged with a fixed
 * label, by delegating to FileUtil for both directions.
 */
package com.tencent.tmf.hotpatch.impl.controller.cache;

import com.tencent.tmf.hotpatch.api.Protocol.HotPatchPushInfoVec;
import com.tencent.tmf.hotpatch.api.controller.cache.IPatchInfoCacheController;
import com.tencent.tmf.hotpatch.impl.utils.FileUtil;

import java.io.File;

/**
 *
 * @Description: 存储补丁数据处理类
 */
public class PatchInfoCacheController implements IPatchInfoCacheController {

    /**
     * Passed to both the write and the load call, so a file saved here is read back with the same
     * label.
     */
    private static final String PATCH_LABEL = "TMFPATCH";

    @Override
    public HotPatchPushInfoVec loadPatchInfoFromDat(String callFuncTag, String fileName) {
        HotPatchPushInfoVec object = null;
        // Any throwable from loading or from the cast yields null. If display throws after the
        // cast, the already cast object is still returned.
        try {
            Object data = FileUtil.loadWupObjectFromFile(PATCH_LABEL, new File(fileName), new HotPatchPushInfoVec());
            if (null != data) {
                object = (HotPatchPushInfoVec) data;
                object.display(callFuncTag);
            }
        } catch (Throwable e) {
        }
        return object;
    }

    @Override
    public int savePatchInfoIntoDat(HotPatchPushInfoVec patchInfoVec, String fileName) {
        // Returns FileUtil's result as is; unlike loading, nothing here catches exceptions.
        return FileUtil.writeWupDataToFile(patchInfoVec, PATCH_LABEL, new File(fileName));
    }
}
