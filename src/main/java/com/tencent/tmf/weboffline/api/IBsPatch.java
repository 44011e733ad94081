/*
 * Deprecated hook that merges a patch file into a new file.
 */
package com.tencent.tmf.weboffline.api;

/**
 * 合并差量包接口
 *
 */
@Deprecated
public interface IBsPatch {
    public boolean patch(String oldPath, String newPath, String patchPath);
}
