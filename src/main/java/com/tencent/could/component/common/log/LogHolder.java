/*
 * Static, process-wide slots for a logging switch and a shared controller.
 */
package com.tencent.could.component.common.log;

public class LogHolder {
    public static boolean enabled = false;
    public static LogController controller;
}
