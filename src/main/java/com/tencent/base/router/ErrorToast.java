/*
 * Singleton holder of user-facing messages, each saying that a feature module (voice call, live
 * streaming, face recognition, map, WeChat login and sharing) is not loaded.
 */
package com.tencent.base.router;

import androidx.annotation.NonNull;

public final class ErrorToast {
    public static final ErrorToast INSTANCE = new ErrorToast();
    @NonNull
    public static final String VO_IP_CHAT = "未加载语音通话模块";
    @NonNull
    public static final String LIVE_PUSHER_PLAYER = "未加载直播模块";
    @NonNull
    public static final String FACE_VERIFY = "未加载人脸识别模块";
    @NonNull
    public static final String MAP = "未加载地图模块";
    @NonNull
    public static final String WEI_XIN = "未加载微信登录分享模块";

    private ErrorToast() {

    }
}
