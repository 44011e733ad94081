/*
 * Forwards camera library log lines to the shared OcrLogger at debug level, keeping the library's
 * tag; the fragment passed to the constructor is not kept.
 */
package com.tencent.ocr.sdk.fragment;

import com.tencent.could.aicamare.callback.CameraLoggerCallBack;
import com.tencent.ocr.sdk.utils.OcrLogger;

/**
 * @ClassName CameraLoggerAdapter
 * @Description CameraLoggerCallBack的实现，将相机日志转交给OcrLogger。
 */
public class CameraLoggerAdapter implements CameraLoggerCallBack {

    public CameraLoggerAdapter(BaseCameraFragment baseCameraFragment) {
    }

    @Override
    public void logger(String tag, String msg) {
        OcrLogger.Holder.INSTANCE.debug(tag, msg);
    }
}
