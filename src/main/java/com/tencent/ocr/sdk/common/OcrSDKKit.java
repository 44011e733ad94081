/*
 * Keeps one shared kit whose calls all act on the process-wide OcrSdkContext. initWithConfig
 * stores the application context and configuration, and it must run first. startProcessOcr checks
 * that configuration, records the card type, screen settings and listener, then opens the portrait
 * or landscape scan screen. release clears the per-run fields and keeps the configuration.
 */
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.activity.OcrDetectActivity;
import com.tencent.ocr.sdk.activity.OcrLandDetectActivity;

/**
 * Entry to card recognition: initWithConfig, then startProcessOcr opens the scan screen, whose end
 * reaches the listener once; release forgets the listeners.
 */
public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "1.0.0";
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        OcrSdkContext sdkContext = OcrSdkContext.Holder.INSTANCE;
        // The shared context holds the application context rather than the caller's, so the
        // long-lived object keeps no activity.
        sdkContext.context = context.getApplicationContext();
        sdkContext.configHolder.ocrConfig = config;
    }

    /**
     * Refused with OcrSdk.NotInit while no configuration with a secret id and key is set.
     */
    public void startProcessOcr(Activity activity, OcrType ocrType, CustomConfigUi customConfigUi, ISDKKitResultListener listener) {
        OcrSdkContext sdkContext = OcrSdkContext.Holder.INSTANCE;
        OcrSDKConfig config = sdkContext.configHolder.ocrConfig;
        if (config == null || TextUtils.isEmpty(config.getSecretId()) || TextUtils.isEmpty(config.getSecretKey())) {
            // The message comes from the calling activity's resources, and the last argument is
            // empty.
            listener.onProcessFailed("OcrSdk.NotInit", activity.getString(R.string.not_setting_sdk), "");
            return;
        }
        // Written into the shared context before the screen starts, overwriting any earlier run's
        // card type, settings and listener.
        sdkContext.ocrType = ocrType;
        sdkContext.customConfigUi = customConfigUi;
        sdkContext.kitResultListener = listener;
        // A null customConfigUi opens the portrait screen.
        boolean land = customConfigUi != null && customConfigUi.isLandscape();
        activity.startActivity(new Intent(activity, land ? OcrLandDetectActivity.class : OcrDetectActivity.class));
    }

    public void release() {
        OcrSdkContext.Holder.INSTANCE.release();
    }
}
