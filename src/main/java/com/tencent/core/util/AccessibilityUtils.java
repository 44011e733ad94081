/*
 * Reports whether the system accessibility service is on, using the application context from
 * ApplicationUtils.
 */
package com.tencent.core.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {

    public static boolean isAccessibilityEnabled() {
        AccessibilityManager manager = (AccessibilityManager) ApplicationUtils.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager counts as disabled.
        return manager != null && manager.isEnabled();
    }
}
