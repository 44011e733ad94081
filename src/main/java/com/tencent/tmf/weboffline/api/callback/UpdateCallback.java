/*
 * Deprecated listener that gets a result code and the raw list of update entries in a single call.
 */
package com.tencent.tmf.weboffline.api.callback;

import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;

import java.util.List;

/**
 * 原始更新信息回调
 */
@Deprecated
public interface UpdateCallback {
    void callback(int code, List<UpdateEntity> infos);
}
