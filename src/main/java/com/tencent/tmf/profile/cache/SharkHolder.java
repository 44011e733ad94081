package com.tencent.tmf.profile.cache;

import com.tencent.tmf.shark.api.IShark;

/**
 * The shark channel of the profile module, set by ProfileManager.init.
 */
public class SharkHolder {
    private static volatile IShark sShark;

    public static void setShark(IShark shark) {
        sShark = shark;
    }

    public static IShark getShark() {
        return sShark;
    }
}
