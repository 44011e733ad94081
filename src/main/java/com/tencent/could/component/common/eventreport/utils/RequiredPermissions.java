/*
 * Lists the Android permissions the app needs to run, here only reading phone state.
 */
package com.tencent.could.component.common.eventreport.utils;

import android.Manifest;

/**
 * 运行应用所需权限
 *
 */

public class RequiredPermissions {
    public static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};
}
