package com.tencent.could.component.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class ThreadUtils {
    /** What the file logger needs to prune its files. */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** True when the context is there and holds every permission named. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // A missing context counts as lacking them; an empty array gives true, as nothing is
        // checked.
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
