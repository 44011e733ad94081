package com.tencent.tmf.hotpatch.api.controller.cache;

import com.tencent.tmf.hotpatch.api.Protocol.HotPatchPushInfoVec;

/**
 *
 * @Description: 存储补丁数据接口
 */
public interface IPatchInfoCacheController {

    /**
     * 存储补丁数据
     *
     * @param patchInfoVec
     * @param fileName
     * @return
     */
    int savePatchInfoIntoDat(HotPatchPushInfoVec patchInfoVec, String fileName);

    /**
     * 获取本地补丁数据
     *
     * @param callFunc
     * @param fileName
     * @return
     */
    HotPatchPushInfoVec loadPatchInfoFromDat(String callFunc, String fileName);
}
