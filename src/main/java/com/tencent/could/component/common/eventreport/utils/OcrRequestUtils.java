/*
 * Static helpers for the OCR SDK. An OCR request starts in sendOcrRequest: the JSON body is built
 * from the shared OcrSdkContext config, headers are signed over that exact body with a chained
 * HMAC-SHA256 key, and the request goes through sendNetRequest to NetManager, with
 * OcrResultAdapter passing the outcome to the caller's callback. Error reports take a second path:
 * reportError, called directly or on the ExecutorHolder pool, serialises device and event details
 * from the EventReporter singleton to JSON and posts them gzip-compressed to the event domain.
 * Other helpers build the SDK's confirm dialog, notify listeners of a user cancel, read asset
 * text, gunzip bytes and measure distances. Every OCR path reads the OcrSdkContext config when
 * called, so that config has to be populated before sendOcrRequest runs.
 */
package com.tencent.could.component.common.eventreport.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.tencent.could.component.common.eventreport.api.EventInfo;
import com.tencent.could.component.common.eventreport.api.EventReporter;
import com.tencent.could.component.common.eventreport.entry.DeviceInfoEntry;
import com.tencent.could.component.common.eventreport.entry.ErrorInfo;
import com.tencent.could.component.common.eventreport.entry.HttpEventResult;
import com.tencent.could.component.common.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.net.HttpMethod;
import com.tencent.could.component.common.net.NetCallback;
import com.tencent.could.component.common.net.NetManager;
import com.tencent.could.component.common.net.NetWorkTask;
import com.tencent.could.component.common.net.TypedNetCallback;
import com.tencent.could.component.common.utils.ExecutorHolder;
import com.tencent.could.component.common.utils.ThreadUtils;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrSdkContext;
import com.tencent.ocr.sdk.component.OcrDialogView;
import com.tencent.ocr.sdk.entity.IdCardConfig;
import com.tencent.ocr.sdk.net.OcrException;
import com.tencent.ocr.sdk.net.OcrNetCallback;
import com.tencent.ocr.sdk.net.OcrResultAdapter;
import com.tencent.ocr.sdk.utils.OcrLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OcrRequestUtils {
    public static Uri fileUri = null;
    /**
     * Euclidean distance between two points, computed from integer deltas; for example (0,0) and
     * (3,4) give sqrt(9 + 16) = 5.0.
     */
    public static double distance(Point one, Point two) {
        int x = one.x - two.x;
        int y = one.y - two.y;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Joins the asset's lines with CRLF. The separator is added only once the builder already
     * holds text, so a blank first line adds nothing and the next line is appended without a
     * leading separator. A missing asset or a read or close failure surfaces as a RuntimeException
     * that wraps the IOException.
     */
    public static StringBuilder readAssetText(Context context, String fileName) {
        StringBuilder lang = new StringBuilder("");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!lang.toString().equals("")) {
                    lang.append("\r\n");
                }
                lang.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return lang;
    }

    /**
     * Turns the per-type config into string key/value pairs, using "" + value so booleans and
     * numbers become their text form. Any type other than the three handled here yields an empty
     * map, and createRequestData checks the map size to decide whether to emit a Config part.
     */
    public static HashMap<String, String> buildConfigMap(String ocrType) {
        HashMap<String, String> map = new HashMap<>();
        // A null ocrType makes this string switch throw NullPointerException.
        switch (ocrType) {
            case "id_card": {
                IdCardConfig config = OcrSdkContext.Holder.INSTANCE.configHolder.ocrConfig.getIdCard();
                map.put("CropIdCard", "" + config.cropIdCard);
                map.put("CopyWarn", "" + config.copyWarn);
                map.put("BorderCheckWarn", "" + config.borderCheckWarn);
                map.put("ReshootWarn", "" + config.reshootWarn);
                map.put("DetectPsWarn", "" + config.detectPsWarn);
                map.put("TempIdWarn", "" + config.tempIdWarn);
                map.put("InvalidDateWarn", "" + config.invalidDateWarn);
                map.put("Quality", "" + config.quality);
                map.put("CropPortrait", "" + config.cropPortrait);
                map.put("MultiCardDetect", "" + config.multiCardDetect);
                map.put("ReflectWarn", "" + config.reflectWarn);
                break;
            }
            case "ML_id_card": {
                map.put("ML_RetImage", "" + OcrSdkContext.Holder.INSTANCE.configHolder.ocrConfig.getMlIdCard().retImage);
                break;
            }
            case "business_card": {
                map.put("RetImageType", OcrSdkContext.Holder.INSTANCE.configHolder.ocrConfig.getBusinessCard().retImageType);
                break;
            }
            default:
                break;
        }
        return map;
    }

    /**
     * The callback must be non-null: a null param is reported synchronously through onError and
     * nothing is queued. Otherwise TypedNetCallback wraps the callback so the response is
     * delivered as an instance of vclass, and NetManager runs the task.
     */
    public static <M>  void sendNetRequest(NetWorkParam param, Class<M> vclass, NetCallback<M> netWorkCallback) {
        if (param == null) {
            netWorkCallback.onError("input param is null!");
            return;
        }
        TypedNetCallback<M> typedNetCallback = new TypedNetCallback<>(vclass, netWorkCallback);
        NetWorkTask task = new NetWorkTask(typedNetCallback, param);
        NetManager.INSTANCE.execute(task);
    }

    public static void reportErrorAsync(final String actionc, final String codec, final String messagec) {
        ExecutorHolder executorHolder = ExecutorHolder.InstanceHolder.INSTANCE;
        // The lambda captures the three effectively final arguments, so the report uses the values
        // passed at call time.
        Runnable runnable = () -> reportError(actionc, codec, messagec);
        // 线程池已关闭时不再提交任务
        if (!executorHolder.executor.isShutdown()) {
            executorHolder.executor.execute(runnable);
        }
    }

    // 根据提示信息构建弹窗
    public static Dialog createDialog(Activity mActivity, String message, String title, String positiveText, String negativeText, boolean isLandscape, View.OnClickListener cancelCallBack, View.OnClickListener confirmCallBack) {
        Context context;
        // When the activity is embedded in a parent activity, the dialog is built on the parent's
        // context.
        if (mActivity.getParent() != null) {
            context = mActivity.getParent();
        } else {
            context = mActivity;
        }
        Dialog dialog = new Dialog(context, R.style.SDKDialog);
        final OcrDialogView ocrDialogView = new OcrDialogView(context, null);
        // The title view is shown even when title is empty, in which case it keeps whatever text
        // the view already had.
        ocrDialogView.titleView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            ocrDialogView.titleView.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ocrDialogView.messageView.setText(message);
        }
        // An empty positive or negative text hides that button entirely, so passing both empty
        // leaves no button.
        if (!TextUtils.isEmpty(positiveText)) {
            ocrDialogView.confirmView.setText(positiveText);
        } else {
            ocrDialogView.confirmView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            ocrDialogView.cancelView.setText(negativeText);
        } else {
            ocrDialogView.cancelView.setVisibility(View.GONE);
        }
        // Caps the dialog at 400dp converted to pixels and rounded; at density 2.0 this is 400 *
        // 2.0 + 0.5 = 800.5, truncated to 800 px.
        ocrDialogView.setMaxHeight((int) (context.getResources().getDisplayMetrics().density * 400 + 0.5f));
        ocrDialogView.setButton(confirmCallBack);
        ocrDialogView.setCancelButton(cancelCallBack);

        // Custom remind text and confirm colour apply only when a message was passed and a
        // CustomConfigUi has been registered in the context.
        if (message != null) {
            CustomConfigUi customConfigUi = OcrSdkContext.Holder.INSTANCE.customConfigUi;
            if (customConfigUi != null) {
                ocrDialogView.setContextText(customConfigUi.getRemindDialogText());
                ocrDialogView.setPositiveTextColor(customConfigUi.getRemindConfirmColor());
            }
        }

        // In landscape the dialog is half the screen width, so a 1920 px wide display gives 960
        // px. If no WindowManager is available it falls back to wrapping its content; portrait
        // fills the width.
        if (isLandscape) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(wm != null){
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = (int) (metrics.widthPixels *0.5f);
                dialog.addContentView(ocrDialogView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }else{
                dialog.addContentView(ocrDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            dialog.addContentView(ocrDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setOwnerActivity(mActivity);
        // Back presses do not dismiss the dialog, so the buttons and their callbacks decide how it
        // closes.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    // gzip 解压缩
    public static String gunzipToString(byte[] compressed) {
        String str = null;

        // Null or empty input skips decompression and returns null.
        if ((compressed != null) && (compressed.length != 0)) {

            try (ByteArrayOutputStream out = new ByteArrayOutputStream();
                 ByteArrayInputStream in = new ByteArrayInputStream(compressed);
                 GZIPInputStream gzipIn = new GZIPInputStream(in)) {

                // Reads in 256-byte chunks until read returns -1 and decodes the collected bytes
                // as UTF-8.
                byte[] buffer = new byte[256];
                int len;
                while ((len = gzipIn.read(buffer)) >= 0) {
                    out.write(buffer, 0, len);
                }
                str = out.toString("UTF-8");
            } catch (IOException e) {
                String errorMsg = "uncompressToString Exception e: " + e.getLocalizedMessage();
            }
        }
        return str;
    }

    /**
     * Builds the JSON request body by string formatting, so base64 is inserted verbatim between
     * quotes. The card side comes from the config, where 0 means FRONT and any other value means
     * BACK.
     */
    public static String createRequestData(String base64) throws OcrException {
        try {
            OcrSdkContext context = OcrSdkContext.Holder.INSTANCE;
            int cardSide = context.configHolder.ocrConfig.getCardType();
            String ocrType = context.configHolder.ocrConfig.getOcrType();
            HashMap<String, String> map = buildConfigMap(ocrType);
            String data = "";
            switch (ocrType) {
                case "id_card":
                    // Each entry prepends a comma and an escaped key/value pair, so Config ends up
                    // as a JSON object encoded inside a JSON string. For example, CropIdCard=true
                    // gives ,\"CropIdCard\":true, and substring(1) then drops the leading comma.
                    // The id_card map always holds eleven entries, so the substring call always
                    // has text to trim. Key order follows HashMap iteration.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        data = String.format("%s,\\\"%s\\\":%s", data, entry.getKey(), entry.getValue());
                    }
                    data = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\",\"Config\":\"{%s}\"}", base64, cardSide == 0 ? "FRONT" : "BACK", data.substring(1));
                    break;
                case "business_card":
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        // Business-card values are wrapped in escaped quotes, unlike the id_card
                        // values, which stay unquoted booleans or numbers.
                        data = String.format("%s,\\\"%s\\\":\\\"%s\\\"", data, entry.getKey(), entry.getValue());
                    }
                    if (map.size() > 0) {
                        data = String.format("{\"ImageBase64\":\"%s\",\"Config\":\"{%s}\"}", base64, data.substring(1));
                    } else {
                        data = String.format("{\"ImageBase64\":\"%s\"}", base64);
                    }
                    break;
                case "bank_card":
                case "car_card":
                case "vin":
                    data = String.format("{\"ImageBase64\":\"%s\"}", base64);
                    break;
                case "driver_license":
                case "vehicle_license":
                    data = String.format("{\"ImageBase64\":\"%s\",\"CardSide\":\"%s\"}", base64, cardSide == 0 ? "FRONT" : "BACK");
                    break;
                case "ML_id_card":
                    if (map.size() > 0) {
                        // RetImage is written unquoted, so the config's text form is placed in the
                        // JSON as a bare literal.
                        data = String.format("{\"ImageBase64\":\"%s\",\"RetImage\":%s}", base64, map.get("ML_RetImage"));
                    } else {
                        data = String.format("{\"ImageBase64\":\"%s\"}", base64);
                    }
                    break;
                // An unsupported type only logs, and the method returns an empty body.
                default:
                    OcrLogger.Holder.INSTANCE.log("NetWorkManager", "un support ocr type");
            }
            return data;
        } catch (Exception ex) {
            OcrLogger.Holder.INSTANCE.log("NetWorkManager", "initRequestData has error！ " + ex.getMessage());
            throw new OcrException("createRequestData Exception!");
        }
    }

    public static String getOcrTipText(Context context, String type) {
        // A null type throws NullPointerException. Any type not listed here, business_card
        // included, gets the business card tip.
        if (type.equals("id_card")) {
            return context.getString(R.string.txy_ocr_tip_id_card);
        } else if (type.equals("bank_card")) {
            return context.getString(R.string.txy_ocr_tip_bank_card);
        } else if (type.equals("ML_id_card")) {
            return context.getString(R.string.txy_ocr_tip_ml_id_card);
        } else if (type.equals("car_card")) {
            return context.getString(R.string.txy_ocr_tip_car_card);
        } else if (type.equals("vin")) {
            return context.getString(R.string.txy_ocr_tip_car_vin);
        } else if (type.equals("driver_license")) {
            return context.getString(R.string.txy_ocr_tip_driver_license);
        } else if (type.equals("vehicle_license")) {
            return context.getString(R.string.txy_ocr_tip_vehicle_license);
        }
        return context.getString(R.string.txy_ocr_tip_business_card);
    }

    public static void reportError(String action, String code, String message) {
        //log Service
        ErrorInfo info = new ErrorInfo();
        info.setAction(action);
        info.setStack(code);
        info.setToken(message);

        DeviceInfoEntry deviceInfoEntry = new DeviceInfoEntry();
        // When the reporter has no EventInfo yet, a default one is built from an empty builder so
        // that the fields below can still be read.
        EventInfo eventInfo = EventReporter.SingletonHolder.instance.eventInfo;
        if (eventInfo == null) {
            EventInfo.Builder builder = new EventInfo.Builder();
            eventInfo = new EventInfo(builder);
        }
        deviceInfoEntry.setSdkVersion(eventInfo.eventCode);
        deviceInfoEntry.setDeviceModel(Build.MODEL);
        int version = Build.VERSION.SDK_INT;
        deviceInfoEntry.setOsVersion("android-" + version);
        WeakReference<Context> weakReference = EventReporter.SingletonHolder.instance.contextRef;
        // The context is held weakly and may already be collected. In that case the device JSON
        // carries only SDK version, model and OS version.
        Context context = weakReference == null ? null : weakReference.get();
        String deviceString;
        if (context == null) {
            deviceString = new Gson().toJson(deviceInfoEntry);
        } else {
            deviceInfoEntry.setPackageName(context.getPackageName());
            String imei = "";
            // A device identifier is collected only when the required permissions are granted;
            // otherwise imei stays empty.
            if (ThreadUtils.hasPermissions(context, RequiredPermissions.REQUIRED_PERMISSIONS)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Below API 26 the legacy getDeviceId is used and any exception is ignored.
                    // From API 26 getImei is tried first, then the ANDROID_ID setting, then an id
                    // stored in shared preferences, and finally a random hyphen-free UUID. That
                    // UUID is persisted, so later reports reuse it.
                    if (version < 26) {
                        try {
                            imei = telephonyManager.getDeviceId();
                        } catch (Exception ignore) {
                        }
                    } else if (version >= 26) {
                        try {
                            imei = telephonyManager.getImei();
                        } catch (SecurityException ignore) {
                        }
                        if (TextUtils.isEmpty(imei)) {
                            imei = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (TextUtils.isEmpty(imei)) {
                                imei = context.getSharedPreferences("txy_comoon_share_data", Context.MODE_PRIVATE).getString("deviceId", "");
                                if (TextUtils.isEmpty(imei)) {
                                    imei = UUID.randomUUID().toString().replace("-", "");
                                    context.getSharedPreferences("txy_comoon_share_data", Context.MODE_PRIVATE).edit().putString("deviceId", imei).apply();
                                }
                            }
                        }
                    }
                }
            }
            deviceInfoEntry.setImei(imei);
            deviceString = new Gson().toJson(deviceInfoEntry);
        }
        info.setDeviceInfo(deviceString);

        // EventInfo is read again because the reporter's instance may have been set while the
        // device info was being built.
        eventInfo = EventReporter.SingletonHolder.instance.eventInfo;
        if (eventInfo == null) {
            EventInfo.Builder builder = new EventInfo.Builder();
            eventInfo = new EventInfo(builder);
        }
        info.setBusiness(eventInfo.appId);
        info.setVersion(eventInfo.eventCode);
        info.setOrigin(eventInfo.eventType);

        String errorInfo = new Gson().toJson(info);
        String domain = eventInfo.eventData;
        // Without an event domain the report is built but not sent.
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        // The report is POSTed gzip-compressed, and the reply is parsed as HttpEventResult for
        // EventReportCallback.
        sendNetRequest(NetWorkParam.NetWorkParamBuilder.newBuilder().
                setUrl(domain).
                setGzip(true).setHttpMethod(HttpMethod.POST).
                setRequestData(errorInfo).
                createNetWorkParam(), HttpEventResult.class, new EventReportCallback());
    }

    /**
     * Reads credentials and action from the OCR config. ML_id_card requests use a different region
     * from every other type. Any signing failure is rethrown as OcrException.
     */
    public static HashMap<String, String> getAuthHeaders(String requestData) throws OcrException {
        OcrSdkContext context = OcrSdkContext.Holder.INSTANCE;
        String tempToken = context.configHolder.ocrConfig.getTempToken();
        String secretId = context.configHolder.ocrConfig.getSecretId();
        String secretKey = context.configHolder.ocrConfig.getSecretKey();
        String action = context.configHolder.ocrConfig.getAction();
        String region = "ML_id_card".equals(context.configHolder.ocrConfig.getOcrType()) ? "ap-singapore" : "ap-guangzhou";
        HashMap<String, String> header = null;
        try {
            header = buildSignedHeaders(requestData, secretId, secretKey, tempToken, action, "2018-11-19", region);
        } catch (Exception e) {
            throw new OcrException("getAuthorization happen Exception!");
        }
        return header;
    }

    // 调用腾讯云通用OCR能力
    public static void sendOcrRequest(final String base64, OcrNetCallback callback) {
        OcrSdkContext context = OcrSdkContext.Holder.INSTANCE;
        String url = context.configHolder.ocrConfig.getResultApiUrl();
        try {
            // The body is built before the headers because the signature covers the SHA-256 hash
            // of this exact string, so the body must not change after signing. An OcrException
            // from either step is passed to the adapter's onError, so the callback is still
            // notified.
            String requestData = createRequestData(base64);
            HashMap<String, String> headers = getAuthHeaders(requestData);
            sendNetRequest(NetWorkParam.NetWorkParamBuilder.newBuilder().
                    setUrl(url).setHttpMethod(HttpMethod.POST).
                    setRequestData(requestData).
                    setGzip(false)
                    .setRequestHeaders(headers).
                    createNetWorkParam(), String.class, new OcrResultAdapter(callback));
        } catch (OcrException ex) {
            OcrLogger.Holder.INSTANCE.log("[ocr-log]", ex.getMessage());
            new OcrResultAdapter(callback).onError(ex.getMessage());
        }
    }

    /**
     * Computes HMAC-SHA256 of the UTF-8 bytes of message under the raw key bytes.
     * buildSignedHeaders chains calls to this method to derive its signing key.
     */
    public static byte[] hmacSha256(byte[] key, String message) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(secretKeySpec);
        return mac.doFinal(message.getBytes("UTF-8"));
    }

    /**
     * Produces lowercase hex, two digits per byte. Masking with 0xFF prevents sign extension, so
     * byte -1 becomes 255 and prints as "ff" rather than a negative value.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hashString = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            hashString.append(String.format("%02x", b & 0xFF));
        }
        return hashString.toString();
    }

    public static void notifyUserCancel(Context context) {
        // A null context gives an empty message, but listeners are still notified with the cancel
        // code.
        String message = "";
        if (context != null) {
            message = context.getResources().getString(R.string.txt_user_cancel_ocr);
        }
        OcrSdkContext ocrContext = OcrSdkContext.Holder.INSTANCE;
        // Both listeners are read before clear(), so each one that was set receives the failure.
        ISdkOcrEntityResultListener entityResultListener = ocrContext.entityResultListener;
        if (entityResultListener != null) {
            entityResultListener.onProcessFailed("OcrSdk.UserCancelOcr", message, "");
        }
        ISDKKitResultListener resultListener = ocrContext.kitResultListener;
        if (resultListener != null) {
            resultListener.onProcessFailed("OcrSdk.UserCancelOcr", message, "");
        }
        ocrContext.clear();
        // kitResultListener is also nulled explicitly after clear().
        if (ocrContext.kitResultListener != null) {
            ocrContext.kitResultListener = null;
        }
    }

    public static HashMap<String, String> buildSignedHeaders(String payload, String secretId, String secretKey, String tempToken,
                                                              String action, String version, String region) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // The timestamp is in whole seconds. The same string is signed and sent in X-TC-Timestamp,
        // so the two always match.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String hashedRequestPayload = bytesToHex(MessageDigest.getInstance("SHA-256").digest(payload.getBytes("UTF-8")));
        // The canonical request fixes method POST, path "/", an empty query and the two signed
        // headers content-type and host. The Content-Type and Host values put into the header map
        // below must match these strings exactly, or the signature will not verify.
        String canonicalRequest = "POST\n" + "/\n" + "\n" + "content-type:application/json; charset=utf-8\n" + "host:ocr.tencentcloudapi.com\n\n" + "content-type;host\n" + hashedRequestPayload;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Appending "000" turns seconds back into milliseconds, at whole-second precision. The
        // date is formatted in UTC so the credential scope matches the timestamp whatever the
        // device time zone.
        String entityDate = sdf.format(new java.util.Date(Long.parseLong((timestamp + "000"))));
        String credentialScope = entityDate + "/" + "ocr" + "/" + "tc3_request";
        String hashedCanonicalRequest = bytesToHex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes("UTF-8")));
        String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + credentialScope + "\n" + hashedCanonicalRequest;

        // The signing key is derived in steps: "TC3" plus the secret key is the HMAC key over the
        // date, that result is the key over "ocr", and that result is the key over "tc3_request".
        // The final key then signs stringToSign, and the result is hex-encoded.
        byte[] secretDate = hmacSha256(("TC3" + secretKey).getBytes("UTF-8"), entityDate);
        byte[] secretService = hmacSha256(secretDate, "ocr");
        byte[] secretSigning = hmacSha256(secretService, "tc3_request");
        String signature = bytesToHex(hmacSha256(secretSigning, stringToSign));
        String authorization = "TC3-HMAC-SHA256 " + "Credential=" + secretId + "/" + credentialScope + ", " + "SignedHeaders=content-type;host, " + "Signature=" + signature;

        HashMap<String, String> header = new HashMap<>();
        // The temporary token header is added only when a non-empty token is configured.
        if (tempToken != null && !tempToken.isEmpty()) {
            header.put("X-TC-Token", tempToken);
        }
        header.put("Authorization", authorization);
        header.put("Content-Type", "application/json; charset=utf-8");
        header.put("Host", "ocr.tencentcloudapi.com");
        header.put("X-TC-Action", action);
        header.put("X-TC-Timestamp", timestamp);
        header.put("X-TC-Version", version);
        header.put("X-TC-Region", region);
        header.put("X-TC-RequestClient", "ANDROID_SDK_" + OcrSDKKit.getInstance().getVersion());
        return header;
    }
}
