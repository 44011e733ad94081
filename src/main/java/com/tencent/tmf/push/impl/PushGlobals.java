/*
 * Static slots that PushInitializer.init fills and other push classes read.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;

import com.tencent.tmf.shark.api.IShark;

public class PushGlobals {
    public static IShark shark;
    public static Context appContext;
}
