/*
 * Holds the push module's process-wide settings in static fields. init stores the app's
 * ITMFPushService before starting PushInitializer, so getTMFPushServiceImpl already returns it
 * while initialisation runs. The open-URL and custom-notification hooks are plain setters read
 * back by their getters; until they are set, the getters return null.
 */
package com.tencent.tmf.push.api;

import android.app.Application;

import com.tencent.tmf.push.impl.PushInitializer;
import com.tencent.tmf.shark.api.IShark;

/**
 * Entry of the push module. sProtocalType picks the TMF channel: 1 conch push, 2 shark push; set it
 * before init.
 */
public class PushCenter {
    /**
     * Public and writable directly, as well as through setProtocalType.
     */
    public static int sProtocalType;

    private static ITMFPushService sPushService;
    private static IPushOpenUrl sOpenUrlImpl;
    private static ICustomNotification sCustomNotification;
    private static boolean sAllowResolveInnerError;

    public static void setProtocalType(int protocalType) {
        sProtocalType = protocalType;
    }

    public static void init(Application application, IShark shark, ITMFPushService pushService) {
        sPushService = pushService;
        PushInitializer.getInstance().init(application, shark);
    }

    public static ITMFPushService getTMFPushServiceImpl() {
        return sPushService;
    }

    public static void setOpenUrlImpl(IPushOpenUrl openUrlImpl) {
        sOpenUrlImpl = openUrlImpl;
    }

    public static IPushOpenUrl getOpenUrlImpl() {
        return sOpenUrlImpl;
    }

    public static void setCustomNotification(ICustomNotification customNotification) {
        sCustomNotification = customNotification;
    }

    public static ICustomNotification getCustomNotification() {
        return sCustomNotification;
    }

    public static void setAllowResolveInnerError(boolean allow) {
        sAllowResolveInnerError = allow;
    }
}
