/*
 * Exposes native device and service capabilities to page JavaScript running in a WebView. Each
 * @JavascriptInterface method takes a JSON string holding a callback id and a data object, gates
 * it with JsApiManager.checkedJson, parses it with gson, and answers through
 * webView.loadJs(callback, error, result), where exactly one of error and result is the string
 * "null". Optional modules (push, QR, face, OCR, WeiXin) are looked up by ARouter path at call
 * time; when one is absent, a debug toast is shown and no callback is sent. Push-click delivery
 * links three members: onReceiveNotificationResponse stores the page's callback,
 * onNotificationClicked receives the sticky EventBus event, and notificationCallback polls until
 * that callback exists. onCreate must run before such events can arrive, because it is what
 * registers with EventBus.
 */
package com.tencent.core.jsapi.api;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.bean.Event;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.AppExecutors;
import com.tencent.base.proxy.other.FaceHelperService;
import com.tencent.base.proxy.other.OcrService;
import com.tencent.base.proxy.other.TmfService;
import com.tencent.base.proxy.other.ZXingService;
import com.tencent.base.proxy.weixin.WeiXinApiService;
import com.tencent.base.util.AppUtils;
import com.tencent.base.util.BitmapUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.SharedPreUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.view.dialog.BaseDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.base.wxstyle.WXTitleBarLayout;
import com.tencent.core.activity.Sign2Activity;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.adapter.ConfigViewAdapter;
import com.tencent.core.bean.jsbean.JsCallbackBean;
import com.tencent.core.bean.jsbean.JsCheckForUpdateBean;
import com.tencent.core.bean.jsbean.JsCheckIsSoterEnrolledInDeviceBean;
import com.tencent.core.bean.jsbean.JsCreateMenuRectBean;
import com.tencent.core.bean.jsbean.JsCreateQrBean;
import com.tencent.core.bean.jsbean.JsFaceBean;
import com.tencent.core.bean.jsbean.JsOCRBean;
import com.tencent.core.bean.jsbean.JsOpenWebViewBean;
import com.tencent.core.bean.jsbean.JsOtherBean;
import com.tencent.core.bean.jsbean.JsStartSoterAuthenticationBean;
import com.tencent.core.bean.jsbean.UpdateAppBean;
import com.tencent.core.helper.FingerprintHelper;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.jsapi.JsConfigParse;
import com.tencent.core.jsapi.JsConstant;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.util.JsonUtils;
import com.tencent.core.util.JumpUtils;
import com.tencent.core.weda.CustomSetting;
import com.tencent.core.weda.WeDa;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>其他类型的JS调用Native接口</p>
 */
public class OtherApi extends InvokeApi {

    /**
     * 微信处理模块
     */
    private WeiXinApiService  wxApiService;

    /**
     * 通知栏推送回调
     */
    private ScheduledFuture   scheduledFuture;
    /**
     * Callback id registered by the page for push clicks. It stays null until
     * onReceiveNotificationResponse runs, and each later registration replaces it.
     */
    private String            notificationCallback;

    public OtherApi(BaseActivity activity, BaseWebView webView) {
        super(activity, webView);
    }

    /**
     * 获取微信操作模块，主要用于分享、登录等操作
     */
    private WeiXinApiService getWeiXinService() {
        // Lazy lookup, cached once found. If ARouter yields null, the field stays null, so every
        // later call repeats the lookup and shows the debug toast again.
        if (null == wxApiService) {
            wxApiService = (WeiXinApiService) ARouter.getInstance()
                                               .build("/weixin/WeiXinApiImpl")
                                               .navigation();
            if (null == wxApiService) {
                UIUtils.showToastDebug(activity, "未加载微信登录分享模块");
            } else {
                // init binds the service to this activity and WebView only once; later login and
                // share calls reuse the same bound instance.
                wxApiService.init(activity, webView);
            }
        }
        return wxApiService;
    }

    /**
     * 绑定用户id到推送服务
     */
    @JavascriptInterface
    public void bindUserIdToPushNotification(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        JsOtherBean jsGetUserPhoneBean = gson.fromJson(jsJson, JsOtherBean.class);
        // Missing data or an empty userId answers with error code 2 and binds nothing.
        if (null == jsGetUserPhoneBean.data
                || TextUtils.isEmpty(jsGetUserPhoneBean.data.userId)) {
            webView.loadJs(jsGetUserPhoneBean.callback,
                    BaseApiManager.getErrorJson(2,
                            "userId为空"),
                    "null");
            return;
        }

        LogUtils.d("bindUserIdToPushNotification:" + jsGetUserPhoneBean.data.userId);

        TmfService tmfService = (TmfService) ARouter.getInstance()
                                              .build("/tmf/TmfServiceImpl")
                                              .navigation();
        // Success is reported as soon as the bind call returns. The callback does not wait for any
        // result from the push service.
        if (null != tmfService) {
            tmfService.bindUserIdToPushNotification(activity, jsGetUserPhoneBean.data.userId);
            webView.loadJs(jsGetUserPhoneBean.callback, "null", "{\"success\":true}");
        } else {
            // With the module absent, the page gets no callback at all, only the debug toast.
            UIUtils.showToastDebug(activity, "TMF模块未加载");
        }

    }


    /**
     * js检测版本更新
     */
    @JavascriptInterface
    public void checkForUpdate(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        String callback = BaseApiManager.getCallback(jsJson);
        // A cached update string is returned verbatim as the result JSON. When nothing is cached,
        // a default JsCheckForUpdateBean is serialized instead, so the page always receives an
        // object.
        String strForUpdate = SharedPreUtils.getStringValue("app_update_version_name");
        if (TextUtils.isEmpty(strForUpdate)) {
            JsCheckForUpdateBean jsBean = new JsCheckForUpdateBean();
            strForUpdate = gson.toJson(jsBean);
        }
        webView.loadJs(callback, "null", strForUpdate);
    }

    /**
     * 检查本地是否存在可用的安全认证
     *
     * @param jsJson
     */
    @JavascriptInterface
    public void checkIsSoterEnrolledInDevice(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        JsCheckIsSoterEnrolledInDeviceBean jsBean = gson.fromJson(jsJson,
                JsCheckIsSoterEnrolledInDeviceBean.class);
        if (null == jsBean || null == jsBean.data || TextUtils.isEmpty(jsBean.data.checkAuthMode)) {
            webView.loadJs(jsBean.callback,
                    BaseApiManager.getErrorJson(2,
                            "checkAuthMode不能为空"),
                    "null");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        boolean isEnrolled = false;
        // This default message is kept when the mode is not "fingerPrint", when the API level is
        // below 23, or when no fingerprint hardware is detected; isEnrolled stays false in each
        // case.
        String tips         = "您的系统版本过低，不支持指纹功能";
        if (jsBean.data.checkAuthMode.equals("fingerPrint")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
                FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(activity);
                // The checks run in order: hardware, then a secure lock screen, then enrolled
                // fingerprints. Only when all three pass is isEnrolled true with an empty errMsg.
                // For example, hardware present but no lock screen gives false with "您的手机不支持指纹功能".
                if (managerCompat.isHardwareDetected()) {
                    if (!keyguardManager.isKeyguardSecure()) {
                        tips = "您的手机不支持指纹功能";
                    } else if (!managerCompat.hasEnrolledFingerprints()) {
                        tips = "您尚未添加指纹";
                    } else {
                        isEnrolled = true;
                        tips  = "";
                    }
                }
            }
        }
        try {
            jsonObject.put("isEnrolled", isEnrolled);
            jsonObject.put("errMsg", tips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is always sent in the result slot; problems are reported through errMsg,
        // never through the error argument.
        webView.loadJs(jsBean.callback, "null", jsonObject.toString());
    }

    /**
     * 检查是否支持生物认证
     *
     * @param jsJson
     */
    @JavascriptInterface
    public void checkIsSupportSoterAuthentication(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        JsCallbackBean jsBean = gson.fromJson(jsJson, JsCallbackBean.class);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // supportMode stays an empty array unless the API level is at least 23, hardware is
            // detected and the keyguard is secure; then it is ["fingerPrint"]. Unlike the
            // enrolment check, enrolled fingerprints are not required here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
                FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(activity);
                if (managerCompat.isHardwareDetected() && keyguardManager.isKeyguardSecure()) {
                    jsonArray.put(0,"fingerPrint");
                }
            }
            jsonObject.put("supportMode", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadJs(jsBean.callback, "null", jsonObject.toString());
    }

    /**
     * 调用本地的二维码功能生成二维码
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void createQrCode(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        JsCreateQrBean jsBean = gson.fromJson(jsJson, JsCreateQrBean.class);
        String content = jsBean.data.content;
        if (TextUtils.isEmpty(content)) {
            webView.loadJs(jsBean.callback,
                    BaseApiManager.getErrorJson(2,
                            "content内容为空"),
                    "null");
            return;
        }

        // The default size is 400. A parsed size from 50 to 2000 inclusive replaces it, while "30"
        // or "3000" keeps 400.
        int size = 400;
        if (!TextUtils.isEmpty(jsBean.data.size)) {
            int tempSize = Integer.parseInt(jsBean.data.size);
            if (tempSize >= 50 && tempSize <= 2000) {  // 规定范围
                size = tempSize;
            }
        }

        ZXingService zXingService = (ZXingService) ARouter.getInstance()
                                                    .build("/zxing/CodeProxy")
                                                    .navigation();
        if (null != zXingService) {
            // The optional base64 logo is decoded and handed to createQRCode together with the
            // content and size.
            Bitmap logoBitmap = BitmapUtils.base64ToBitmap(jsBean.data.logo);
            Bitmap bitmap = zXingService.createQRCode(
                    content, size, logoBitmap);
            String bitmap2Base64 = BitmapUtils.bitmapToBase64(bitmap);

            // The resulting bitmap is base64-encoded and passed through JsonUtils.string2Json,
            // because it is spliced between quotes into a hand-built JSON literal.
            String json = JsonUtils.string2Json(bitmap2Base64);
            webView.loadJs(jsBean.callback, "null", "{\"base64\":\"" + json + "\"}");
        } else {
            UIUtils.showToastDebug(activity, "人脸识别模块未加载");
        }
    }

    /**
     * 获取胶囊按钮位置信息
     *
     * @param jsJson
     */
    @JavascriptInterface
    public void getMenuButtonBoundingClientRect(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        String          callback           = BaseApiManager.getCallback(jsJson);
        // Requires the host activity to be a WebViewActivity. When the adapter or the rect is
        // null, no callback is sent.
        ConfigViewAdapter configViewAdapter = ((WebViewActivity) activity).getConfigViewAdapter();
        if (null != configViewAdapter) {
            WXTitleBarLayout.RightIconRect rightIconRect = configViewAdapter.getRightIconRect();
            if (null != rightIconRect) {
                // Copies the title bar's right icon bounds field by field into a gson-serializable
                // bean, so the page receives width, height, left, right, top and bottom.
                JsCreateMenuRectBean createMenuRectBean = new JsCreateMenuRectBean();
                createMenuRectBean.width = rightIconRect.width;
                createMenuRectBean.height = rightIconRect.height;
                createMenuRectBean.left = rightIconRect.left;
                createMenuRectBean.right = rightIconRect.right;
                createMenuRectBean.top = rightIconRect.top;
                createMenuRectBean.bottom = rightIconRect.bottom;
                String menuRectJson = gson.toJson(createMenuRectBean);
                webView.loadJs(callback, "null", menuRectJson);

            }
        }
    }

    /**
     * 用户签名
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void getUserSignature(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        final JsOtherBean signatureBean = gson.fromJson(jsJson, JsOtherBean.class);
        Intent intent = new Intent(activity, Sign2Activity.class);

        // 如果配置了target，则传给签名页
        if (null != signatureBean.data && !TextUtils.isEmpty(signatureBean.data.target)) {
            // The target is forwarded only when it is non-empty; otherwise Sign2Activity starts
            // without the extra.
            intent.putExtra("extra_target", signatureBean.data.target);
        }

        // Request code 23. The lambda runs when Sign2Activity returns. A null result intent, such
        // as after backing out, is reported as code -1 "用户取消". Otherwise the extra_json string is
        // passed on as the result unchanged.
        activity.startActivityForResult(intent, 23, (requestCode, resultCode, data) -> {
            if (null != data) {
                String signature = data.getStringExtra("extra_json");
                webView.loadJs(signatureBean.callback, "null", signature);
            } else {
                webView.loadJs(signatureBean.callback,
                        BaseApiManager.getErrorJson(-1,
                                "用户取消"),
                        "null");
            }
        });
    }

    /**
     * 微信登录
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void login(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        // The raw JSON is forwarded whole; the WeiXin service parses it and answers the callback
        // itself.
        WeiXinApiService wxService = getWeiXinService();
        if (null != wxService) {
            wxService.login(jsJson);
        }
    }

    /**
     * 推送被点击后，把数据传给前端注册的回调
     *
     * @param jsonData
     */
    public void notificationCallback(String jsonData) {
        LogUtils.d("点击了推送，传递的数据：" + jsonData);

        // 每300毫秒检查一次前端是否已注册回调，注册后传参并停止检查（每次点击只取消自己的检查）
        final ScheduledFuture[] poll = new ScheduledFuture[1];
        // Polls every 300 ms. The shared field always holds the most recent click's poll, while
        // each Runnable cancels only its own poll[0], so overlapping clicks do not stop each
        // other.
        poll[0] = scheduledFuture = AppExecutors.getInstance()
                                          .scheduleInterval(
                                                  new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          // The null check covers a tick that runs before the
                                                          // assignment above completes. Cancelling before
                                                          // delivery stops a later tick from sending the same
                                                          // data twice. Delivery uses whatever callback is
                                                          // registered at that moment.
                                                          if (null != poll[0] && !poll[0].isCancelled() && null != notificationCallback) {
                                                              poll[0].cancel(true);
                                                              webView.loadJavascript(notificationCallback, "null", jsonData);
                                                          }
                                                      }
                                                  },
                                                  300);

        // 10秒后仍未传参则取消
        AppExecutors.getInstance().scheduleDelay(new Runnable() {
            @Override
            public void run() {
                // poll[0] is already set by this time, because it is assigned before this delay is
                // scheduled.
                if (!poll[0].isCancelled()) {
                    poll[0].cancel(true);
                }
            }
        }, 10_000);
    }

    /**
     * A tapped push reaches the page through notificationCallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNotificationClicked(Event.OnNotificationClicked event) {
        // The event is sticky, so a click posted before registration is still delivered when
        // register runs. Removing it prevents another subscriber registered later from receiving
        // the same click again.
        EventBus.getDefault().removeStickyEvent(event);
        notificationCallback(event.json);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is what triggers delivery of any pending sticky click, so it follows
        // super.onCreate().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The push service is looked up afresh here and told to release its resources along with
        // this page.
        TmfService tmfService = (TmfService) ARouter.getInstance().build("/tmf/TmfServiceImpl").navigation();
        if (null != tmfService) {
            tmfService.onDestroy();
        }
    }

    /**
     * 微信分享图片
     *
     * @param jsJson
     */
    @JavascriptInterface
    public void shareImage(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        // Forwards the full JSON; the service parses the image parameters and answers the callback
        // itself.
        WeiXinApiService wxService = getWeiXinService();
        if (null != wxService) {
            wxService.shareImage(jsJson);
        }
    }

    /**
     * 微信分享文字
     *
     * @param jsJson
     */
    @JavascriptInterface
    public void shareText(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        // Same forwarding pattern as shareImage, for text.
        WeiXinApiService wxService = getWeiXinService();
        if (null != wxService) {
            wxService.shareText(jsJson);
        }
    }

    /**
     * 微信分享链接
     *
     * @param jsJson
     */
    @JavascriptInterface
    public void shareWebPage(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        // Same forwarding pattern as shareImage, for a web page link.
        WeiXinApiService wxService = getWeiXinService();
        if (null != wxService) {
            wxService.shareWebPage(jsJson);
        }
    }

    /**
     * 启动人脸识别
     *
     * @param faceParams {
     *                   callback:"callBackId",
     *                   data:{
     *                   "name": "姓名",
     *                   "id_card_number": "身份证号",
     *                   "check_alive_type": "1"
     *                   }
     *                   }
     */
    @JavascriptInterface
    public void startFacialRecognitionVerify(String faceParams) {
        if (!JsApiManager.checkedJson(faceParams)) {
            return;
        }

        JsFaceBean faceBean = gson.fromJson(faceParams, JsFaceBean.class);
        // A missing data object answers with code 1; a missing name or ID number below answers
        // with code 10001.
        if (null == faceBean.data) {
            webView.loadJs(faceBean.callback,
                    BaseApiManager.getErrorJson(1,
                            "参数为空"),
                    "null");
            return;
        }

        // 0 is used when check_alive_type is absent or empty; otherwise the string is parsed as an
        // int, for example "1" gives 1.
        int checkAliveType = 0;
        String checkAliveTypeStr = faceBean.data.check_alive_type;
        if (!TextUtils.isEmpty(checkAliveTypeStr)) {
            checkAliveType = Integer.parseInt(checkAliveTypeStr);
        }

        String name = faceBean.data.name;
        if (TextUtils.isEmpty(name)) {
            webView.loadJs(faceBean.callback,
                    BaseApiManager.getErrorJson(10001,
                            "参数错误"),
                    "null");
            return;
        }

        String cardId = faceBean.data.id_card_number;
        if (TextUtils.isEmpty(cardId)) {
            webView.loadJs(faceBean.callback,
                    BaseApiManager.getErrorJson(10001,
                            "参数错误"),
                    "null");
            return;
        }

        // 转成身份证标识大写
        if (cardId.contains("x")) {
            // Replaces every lowercase 'x' with 'X', so a trailing check character typed as 'x' is
            // sent uppercase.
            cardId = cardId.replace('x', 'X');
        }

        // 获取小程序对应人脸识别配置
        CustomSetting setting = WeDa.getInstance().getSetting();
        // All three face settings must be non-empty before the helper is created; init below
        // receives the id and license.
        if (null == setting
                || TextUtils.isEmpty(setting.getTcFaceVerifyId())
                || TextUtils.isEmpty(setting.getTcFaceVerifySecret())
                || TextUtils.isEmpty(setting.getTcFaceVerifyLicense())
        ) {
            webView.loadJs(faceBean.callback,
                    BaseApiManager.getErrorJson(1,
                            "未配置人脸识别参数"),
                    "null");
            return;
        }

        int finalCheckAliveType = checkAliveType;
        String finalCardId = cardId;
        FaceHelperService faceVerifyPresenter = (FaceHelperService) ARouter.getInstance()
                                                      .build("/face/FaceVerifyHelper")
                                                      .navigation();
        if (null != faceVerifyPresenter) {
            // The helper gets the WebView and the callback id, so it reports the verification
            // result to the page itself; this method sends no success callback.
            faceVerifyPresenter.init(webView,
                    faceBean.callback,
                    name,
                    finalCardId,
                    finalCheckAliveType,
                    setting.getTcFaceVerifyId(),
                    setting.getTcFaceVerifyLicense());
            faceVerifyPresenter.startFacialRecognitionVerify();
        } else {
            UIUtils.showToastDebug(activity, "未加载人脸识别模块");
        }
    }

    /**
     * 启动Ocr
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void startOcr(String ocrJson) {
        if (!JsApiManager.checkedJson(ocrJson)) {
            return;
        }

        JsOCRBean ocrBean = gson.fromJson(ocrJson, JsOCRBean.class);
        if (null == ocrBean.data || TextUtils.isEmpty(ocrBean.data.ocrType)) {
            webView.loadJs(ocrBean.callback,
                    BaseApiManager.getErrorJson(2,
                            "ocrType为空"),
                    "null");
            return;
        }

        // Both the OCR secret id and key must be non-empty, otherwise the page gets code -1.
        CustomSetting setting = WeDa.getInstance().getSetting();
        if (null == setting
                || TextUtils.isEmpty(setting.getTcOcrSecretId())
                || TextUtils.isEmpty(setting.getTcOcrSecretKey())
        ) {
            webView.loadJs(ocrBean.callback,
                    BaseApiManager.getErrorJson(-1, "Ocr申请的key或者id为null"),
                    "null");
            return;
        }

        int ocrType = StringUtils.getInteger(ocrBean.data.ocrType);

        OcrService ocrService = (OcrService) ARouter.getInstance()
                                              .build("/ocr/JsOCRHelperService")
                                              .navigation();
        if (null != ocrService) {
            // init runs on every call with the current credentials, then idCardOCR starts with the
            // type, the mode and the callback; the OCR service answers the page.
            ocrService.init(activity,
                    webView,
                    setting.getTcOcrSecretId(),
                    setting.getTcOcrSecretKey());
            ocrService.idCardOCR(ocrType, ocrBean.data.ocrMode, ocrBean.callback);
        } else {
            UIUtils.showToastDebug(activity, "OCR模块未加载");
        }
    }

    /**
     * 调用指纹识别
     *
     * @param jsJson
     */
    @SuppressWarnings("WeakerAccess")
    @JavascriptInterface
    public void startSoterAuthentication(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        final JsStartSoterAuthenticationBean fingerprintBean = gson.fromJson(jsJson, JsStartSoterAuthenticationBean.class);
        // A missing data object returns silently, without any callback.
        if (null == fingerprintBean.data) {
            return;
        }

        List<String> requestAuthModes = fingerprintBean.data.requestAuthModes;
        if (null == requestAuthModes) {
            webView.loadJs(fingerprintBean.callback,
                    BaseApiManager.getErrorJson(-1, "requestAuthModes不能为空"),
                    "null");
            return;
        }

        if (null == fingerprintBean.data.challenge) {
            webView.loadJs(fingerprintBean.callback,
                    BaseApiManager.getErrorJson(-1, "challenge不能为空"),
                    "null");
            return;
        }

        // 指纹签名
        for (String requestAuthMode : requestAuthModes) {
            if (requestAuthMode.equals("fingerPrint")) {
                // 验证指纹流程
                FingerprintHelper fingerprintHelper = new FingerprintHelper();
                // When checkFingerprint returns false, nothing further happens in this method and
                // the fingerprint page is not opened.
                if (fingerprintHelper.checkFingerprint(activity, webView, fingerprintBean.callback)) {
                    // The callback id is also stored in the static JsConstant field, which is
                    // shared beyond this instance.
                    JsConstant.startSoterAuthenticationCallback = BaseApiManager.getCallback(jsJson);
                    JumpUtils.jumpFingerprintPage(activity, (requestCode, resultCode, data) -> {
                        // cancelled (back on the fingerprint screen) comes without data: a failure too
                        boolean isSuccess = null != data && data.getBooleanExtra("isLoginSuccess", false);
                        if (isSuccess) {
                            webView.loadJs(fingerprintBean.callback, "null", "{\"success\":true}");
                        } else {
                            webView.loadJs(fingerprintBean.callback,
                                    BaseApiManager.getErrorJson(-1, "指纹识别失败"),
                                    "null");
                        }
                    });
                }
                // The loop stops after the first fingerPrint entry, whether or not the check
                // passed.
                break;
            }
        }
    }

    @JavascriptInterface
    public void openWebview(String jsonData) {
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }

        JsOpenWebViewBean jsOpenWebViewBean = gson.fromJson(jsonData, JsOpenWebViewBean.class);
        // An empty url answers with code 2. On success no callback is sent; the page just opens.
        if (null == jsOpenWebViewBean.data || TextUtils.isEmpty(jsOpenWebViewBean.data.url)) {
            webView.loadJs(jsOpenWebViewBean.callback,
                    BaseApiManager.getErrorJson(2, "url为空"),
                    "null");
            return;
        }

        // 从配置缓存中移除该url对应的配置（只有 WeDa 页面有配置）
        if (((WebViewActivity) activity).getWeDaConfig() != null) {
            JsConfigParse jsConfigParse = ((WebViewActivity) activity).getWeDaConfig().getConfigParse();
            jsConfigParse.getConfigMap().remove(jsConfigParse.getUrlHash(jsOpenWebViewBean.data.url));
        }

        Bundle bundle = new Bundle();
        // Marks the new page as opened by this API and passes both bar colours through, even when
        // they are null.
        bundle.putString("extra_type", "api_open_web_view");
        bundle.putString("extra_navigation_bar_tint_color", jsOpenWebViewBean.data.navigationBarTintColor);
        bundle.putString("extra_navigation_bar_color", jsOpenWebViewBean.data.navigationBarColor);
        JumpUtils.jumpH5Page(activity, jsOpenWebViewBean.data.url, jsOpenWebViewBean.data.title, false, bundle);
    }

    @JavascriptInterface
    public void setScreenOrientation(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        String callback = BaseApiManager.getCallback(jsJson);
        try {
            JSONObject jsonObject = new JSONObject(jsJson);
            // getJSONObject throws when data is missing, which leads to the catch and code 2.
            // optString gives "" for a missing orientation, and that value is not matched.
            String orientation = jsonObject.getJSONObject("data").optString("orientation");
            if (orientation.equals("vertical")) {
                AppUtils.setVerticalPortrait(activity);
            } else if (orientation.equals("horizontal")) {
                AppUtils.setHorizontalLandscape(activity);
            }
            // Success is reported even when the orientation matched neither value and nothing
            // changed.
            webView.loadJs(callback, "null", "{\"success\":true}");
        } catch (JSONException e) {
            e.printStackTrace();
            webView.loadJs(callback, BaseApiManager.getErrorJson(2, "data为空"), "null");
        }
    }

    /**
     * 页面渲染完成后关闭欢迎弹窗
     */
    @JavascriptInterface
    public void pageRenderedToNative(String msg) {
        // No checkedJson gate: msg is only logged and no callback is sent.
        LogUtils.d("pageRenderedToNative：" + msg);
        // Requires a WebViewActivity host. If the welcome dialog is null, the call does nothing.
        BaseDialog dialog = ((WebViewActivity) activity).getWelcomeDialog();
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * js更新APP
     */
    @JavascriptInterface
    public void updateApp(String jsJson) {
        if (!JsApiManager.checkedJson(jsJson)) {
            return;
        }

        UpdateAppBean jsBean = gson.fromJson(jsJson, UpdateAppBean.class);
        TmfService tmfService = (TmfService) ARouter.getInstance().build("/tmf/TmfServiceImpl").navigation();
        if (null != tmfService) {
            tmfService.updateApp(activity,
                    ApplicationUtils.getAuthority(),
                    null == jsBean.data ? null : jsBean.data.cancelText,
                    null == jsBean.data ? null : jsBean.data.confirmText);

            // Success is reported right after updateApp returns, not after the update completes.
            webView.loadJs(jsBean.callback, "null", "{\"success\":true}");
        } else {
            UIUtils.showToastDebug(activity, "TMF模块未加载");
        }
    }

    /**
     * 前端注册推送点击的回调
     *
     * @param jsonData
     */
    @JavascriptInterface
    public void onReceiveNotificationResponse(String jsonData) {
        LogUtils.d("onReceiveRemoteNotification：" + jsonData);
        if (!JsApiManager.checkedJson(jsonData)) {
            return;
        }
        String callback = BaseApiManager.getCallback(jsonData);
        // Replaces any earlier callback id. A poll still running from notificationCallback picks
        // up the new id on its next 300 ms tick.
        notificationCallback = callback;
    }
}
