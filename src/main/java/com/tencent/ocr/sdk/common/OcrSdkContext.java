package com.tencent.ocr.sdk.common;

import android.content.Context;

import com.tencent.youtu.sdkkitframework.framework.DisplayRectManager;

import org.json.JSONObject;

/**
 * The state of the one recognition under way, shared by the kit, the scan screen and the request
 * code. Holder.INSTANCE and OcrSdkInstance.INSTANCE are the same object.
 */
public class OcrSdkContext {
    public final ConfigHolder configHolder = new ConfigHolder();
    public Context context;
    public OcrType ocrType;
    public CustomConfigUi customConfigUi;
    public ISDKKitResultListener kitResultListener;
    public ISdkOcrEntityResultListener entityResultListener;
    /**
     * Both work modes start as the OCR type.
     */
    public DisplayRectManager.WorkMode frameworkType = DisplayRectManager.WorkMode.YT_FW_OCR_TYPE;
    public DisplayRectManager.WorkMode ocrModeEntry = DisplayRectManager.WorkMode.YT_FW_OCR_TYPE;
    public JSONObject youtuConfig;

    public static final class Holder {
        public static final OcrSdkContext INSTANCE = new OcrSdkContext();
    }

    public static final class OcrSdkInstance {
        /**
         * An alias, not a second instance: state set through either is shared.
         */
        public static final OcrSdkContext INSTANCE = Holder.INSTANCE;
    }

    public static final class ConfigHolder {
        public OcrSDKConfig ocrConfig;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The same field as getContext; initWithConfig stores the application context there.
     */
    public Context getAppContext() {
        return context;
    }

    /**
     * Forgets the listeners and the screen settings of the recognition that ended; the
     * configuration stays until the next initWithConfig.
     */
    public void clear() {
        kitResultListener = null;
        entityResultListener = null;
        customConfigUi = null;
        ocrType = null;
    }

    /**
     * The same as clear: configHolder and context are kept.
     */
    public void release() {
        clear();
    }
}
