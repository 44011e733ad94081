/*
 * Holds an application and a context in public static fields, null until assigned.
 */
package com.tencent.tmf.hotpatch.impl;

import android.app.Application;
import android.content.Context;

/**
 *
 * @Description: 全局上下文
 */
public class ContextHolder {
	public static Application sApplication;
    public static Context sContext;
}
