// Stand-in for the face verification module (the face SDK and its cloud comparison are not rebuilt here).
// The face SDK works only under its licence (CustomSetting tcFaceVerifyLicense, handed to init with the
// face app id): the licence is checked by the licence server, which can't be reached from here, so the check
// always refuses and startFacialRecognitionVerify replies the licence error to the page. Without the face
// settings OtherApi refuses before this module is reached.
package com.tencent.face;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.proxy.other.FaceHelperService;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;

@Route(path = "/face/FaceVerifyHelper")
public class FaceVerifyHelper implements FaceHelperService {

    private BaseWebView webView;
    private String callback;
    private String faceId;

    @Override
    public void init(Context context) {
    }

    @Override
    public void init(@NonNull BaseWebView webView, @NonNull String callback, @NonNull String name, @NonNull String idCard,
                     int checkAliveType, @NonNull String faceId, @NonNull String licence) {
        this.webView = webView;
        this.callback = callback;
        this.faceId = faceId;
    }

    @Override
    public void startFacialRecognitionVerify() {
        LogUtils.d("face licence of " + faceId + ": no licence server, refused");
        webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "人脸识别licence校验失败"), "null");
    }
}
