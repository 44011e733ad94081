/*
 * Bridges a web page to the OCR SDK: idCardOCR checks camera and storage permissions, then
 * startOcr maps the numeric type to an OcrType and opens the SDK scan screen. The chosen type is
 * kept in ocrType so the success callback can pick the parser that copies SDK JSON fields into a
 * Js*Bean and serializes it with Gson. Every outcome reaches the page through webView.loadJs with
 * the caller's callback name, and the SDK is released after each scan. The four-argument init must
 * run before anything else.
 */
package com.tencent.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.proxy.other.OcrService;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/ocr/JsOCRHelperService")
public class JsOCRHelperService implements OcrService {


    private Activity activity;
    private BaseWebView webView;
    /**
     * Written by startOcr and read later by parseOcr inside the SDK callback, so it must still
     * hold the type of the scan being reported.
     */
    private OcrType ocrType;
    /**
     * Created only in the four-argument init; all three parsers dereference it.
     */
    private Gson gson;
    private String secretKey;
    private String secretId;


    //解析身份证 正面
    private String parseIDCardFront(JSONObject json) {
        // Copies the SDK keys Name, IdNum, Address, Sex and Nation; optString turns a missing key
        // into an empty string rather than null.
        JsCreateOcrIdCardFrontBean frontBean = new JsCreateOcrIdCardFrontBean();
        JsCreateOcrIdCardFrontBean.OcrIdCardFrontBean idCardFrontBean = new JsCreateOcrIdCardFrontBean.OcrIdCardFrontBean();
        // type 0 marks the front, the same number the page passes to startOcr for a front scan.
        idCardFrontBean.type = 0;
        idCardFrontBean.name = json.optString("Name");
        idCardFrontBean.idNum = json.optString("IdNum");
        idCardFrontBean.address = json.optString("Address");
        idCardFrontBean.gender = json.optString("Sex");
        idCardFrontBean.nationality = json.optString("Nation");
        frontBean.idcard_res = idCardFrontBean;
        return gson.toJson(frontBean);
    }

    //解析身份证 背面
    private String parseIDCardBack(JSONObject json) {
        JsCreateOcrIdCardBackBean frontBean = new JsCreateOcrIdCardBackBean();
        JsCreateOcrIdCardBackBean.OcrIdCardBackBean idCardBackBean = new JsCreateOcrIdCardBackBean.OcrIdCardBackBean();
        // type 1 marks the back, mirroring the page's type 1 in startOcr.
        idCardBackBean.type = 1;
        idCardBackBean.validDate = json.optString("ValidDate");
        frontBean.idcard_res = idCardBackBean;
        return gson.toJson(frontBean);
    }

    //解析银行卡
    private String parseBankCardBack(JSONObject json) {
        JsCreateOcrBankCardBean bankCardBean = new JsCreateOcrBankCardBean();
        JsCreateOcrBankCardBean.OcrBankCardBean ocrBankCardBean = new JsCreateOcrBankCardBean.OcrBankCardBean();
        // Only CardNo is copied, giving {"bankcard_res":{"number":...}} with no type field.
        ocrBankCardBean.number = json.optString("CardNo");
        bankCardBean.bankcard_res = ocrBankCardBean;
        return gson.toJson(bankCardBean);
    }

    /**
     * Parses the SDK result and picks a parser by the stored ocrType; the serialized bean goes to
     * the page as the third loadJs argument with "null" as the second, the reverse of the error
     * paths. Malformed JSON throws back to onProcessSucceed.
     */
    private void parseOcr(String ocr, String callback) throws JSONException {
        JSONObject ocrJson = new JSONObject(ocr);
        String js;
        String arguments = "null";
        if (ocrType == OcrType.IDCardOCR_FRONT) {
            js = parseIDCardFront(ocrJson);
        } else if (ocrType == OcrType.IDCardOCR_BACK) {
            js = parseIDCardBack(ocrJson);
        } else if (ocrType == OcrType.BankCardOCR) {
            js = parseBankCardBack(ocrJson);
        } else {
            js = "";
        }
        webView.loadJs(callback, arguments, js);

    }

    /**
     * Rejections (missing credentials, type outside 0 to 2) report through callback and return
     * before any SDK call. Example: type 1 with mode "0" scans an ID card back manually; type 2
     * with mode null scans a bank card under OCR_DETECT_AUTO_MANUAL.
     */
    private void startOcr(int type, String mode, String callback) {

        if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "Ocr申请的key或者id为null"), "null");
            return;
        }

        // Reset so a type left from an earlier scan cannot pass the null check when type is
        // outside 0 to 2.
        ocrType = null;
        if (type == 0) {
            ocrType = OcrType.IDCardOCR_FRONT;
        } else if (type == 1) {
            ocrType = OcrType.IDCardOCR_BACK;
        } else if (type == 2) {
            ocrType = OcrType.BankCardOCR;
        }

        if (ocrType == null) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "type参数的类型不支持"), "null");
            return;
        }

        OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
        if (!TextUtils.isEmpty(mode) && mode.equals("0")) {
            modeType = OcrModeType.OCR_DETECT_MANUAL;
        }
        // 1. 设置SDKKit配置
        OcrSDKConfig config = OcrSDKConfig.newBuilder(secretId, secretKey, null)
                //设置证件类型(具体的证件类型枚举参照OcrType)
                .ocrType(ocrType)
                //设置证件检测模式类型(可见OcrModeType定义)
                .setModeType(modeType)
                .build();
        // Initialised on every scan because each scan ends with release().
        OcrSDKKit.getInstance().initWithConfig(activity.getApplicationContext(), config);
        // 2. 设置自定义UI
        CustomConfigUi customConfigUi = new CustomConfigUi();
        customConfigUi.isShowTitleBar = true;
        customConfigUi.titleColor = UIUtils.getColor(activity, R.color.black);
        customConfigUi.titleBarText = "演示应用";
        // 3. 启动证件OCR识别界面
        OcrSDKKit.getInstance().startProcessOcr(activity, ocrType, customConfigUi, new ISDKKitResultListener() {
            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String detailMsg) {
                // A user cancel (OcrSdk.UserCancelOcr) reaches the page as an error too.
                webView.loadJs(callback, BaseApiManager.getErrorJson(-1, errorMsg), "null");
                release();
            }

            @Override
            public void onProcessSucceed(String s, String s1, String s2) {
                LogUtils.d("OCR返回信息：" + s);
                // A JSONException is reported as an error carrying its message; release runs after
                // either path.
                try {
                    parseOcr(s, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    webView.loadJs(callback, BaseApiManager.getErrorJson(-1, e.getMessage()), "null");
                }
                release();
            }
        });
    }

    @Override
    public void idCardOCR(final int type, final String mode, final String callback) {
        String[] permissions;
        permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionManager.getInstance().checkPermission(activity, permissions,
                new PermissionManager.PermissionListener() {
                    @Override
                    public void accept() {
                        startOcr(type, mode, callback);
                    }

                    @Override
                    public void refuse() {
                        webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "摄像头权限被拒"), "null");
                    }
                });
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Activity activity, BaseWebView webView, String secretId, String secretKey) {
        this.activity = activity;
        this.webView = webView;
        this.secretId = secretId;
        this.secretKey = secretKey;
        gson = new Gson();
    }

    public void release(){
        OcrSDKKit.getInstance().release();
    }
}
