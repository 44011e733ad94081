// Stand-in for the hot-patch library's patch result, written from its callers (HotPatchResultService).
package com.tencent.tinker.lib.service;

public class PatchResult {
    public boolean isSuccess;
    public String rawPatchFilePath;
}
