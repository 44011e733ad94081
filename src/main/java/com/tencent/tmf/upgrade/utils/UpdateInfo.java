package com.tencent.tmf.upgrade.utils;

import com.tencent.tmf.shark.api.IShark;

/**
 * Holds the shark channel of the upgrade module, set by UpgradeService.init.
 */
public class UpdateInfo {
    /**
     * Null until setShark is called, so readers must handle that case before init.
     */
    private static IShark shark;

    public static void setShark(IShark iShark) {
        shark = iShark;
    }

    public static IShark getShark() {
        return shark;
    }
}
