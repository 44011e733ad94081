/*
 * Forwards every IShark call to the one SharkImpl given at construction, picking that impl's
 * variant. A sendShark without a timeout passes -1, push registrations pass 0 and false, and GUID
 * and VID lookups register their callback with the impl. The static app context is shared by all
 * instances and stays null until setAppContext is called.
 */
package com.tencent.tmf.shark.api;

import android.content.Context;
import android.os.Process;

import com.qq.taf.jce.JceStruct;

import shark.SharkImpl;

/**
 * Holds the app context the channel runs in, and is the IShark that SharkFactory builds around
 * one SharkImpl.
 */
public class Shark implements IShark {
    private static Context sAppContext;
    private final SharkImpl impl;

    public Shark(SharkImpl impl) {
        this.impl = impl;
    }

    public static void setAppContext(Context context) {
        // Keeps the application context rather than the possibly shorter-lived one passed in; if
        // getApplicationContext returns null, the given context is kept as is.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * No extra permission: every shark broadcast is already limited to the app's own package.
     */
    public static String getPermissionString() {
        return null;
    }

    @Override
    public void sendShark(int cmdId, JceStruct req, JceStruct resp, int flags, ISharkCallBack callBack) {
        sendShark(cmdId, req, resp, flags, callBack, -1L);
    }

    @Override
    public void sendShark(int cmdId, JceStruct req, JceStruct resp, int flags, ISharkCallBack callBack, long timeout) {
        impl.sendShark2(cmdId, req, resp, flags, callBack, timeout);
    }

    @Override
    public void sendSharkEx(int cmdId, JceStruct req, JceStruct resp, int flags, ISharkCallbackEx callBack, long timeout, SharkExtra extra) {
        impl.sendSharkWithCallbackEx(cmdId, req, resp, flags, callBack, timeout, extra);
    }

    @Override
    public void registerSharkPush(int cmdId, JceStruct push, int flags, ISharkPushListener listener) {
        impl.registerPush(0L, cmdId, push, listener, false);
    }

    @Override
    public void registerSharkPushEx(int cmdId, JceStruct push, ISharkPushListenerEx listener) {
        impl.registerPushEx(0L, cmdId, push, listener, false);
    }

    /**
     * The reply goes out under this process's pid and the push's own seqNo and pushId, with no
     * response template and no callback.
     */
    @Override
    public void sendSharkPushResult(int seqNo, long pushId, int cmdId, JceStruct result) {
        // 1073741824 marks a push reply, the flag SharkProcessProxy gives its relayed replies.
        impl.sendSharkFull(Process.myPid(), 0, seqNo, pushId, 1L, cmdId, result, null, null, 1073741824, null, null, -1L, 0L, 0, null);
    }

    @Override
    public String getGuid() {
        return impl.getGuid();
    }

    @Override
    public void getGuidAsyn(IGuidCallback callback) {
        // Nothing is returned here; the GUID reaches the caller later through IGuidCallback.
        impl.registerGuidCallback(callback);
    }

    @Override
    public void getVidAsyn(IVidCallback callback) {
        impl.registerVidCallback(callback);
    }
}
