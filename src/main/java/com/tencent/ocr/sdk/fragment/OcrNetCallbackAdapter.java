/*
 * Keeps a reference to its BaseCameraFragment and adds no methods of its own to OcrNetCallback.
 */
package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.net.OcrNetCallback;

/**
 * @ClassName OcrNetCallbackAdapter
 * @Description OcrNetCallback的实现。
 */
public class OcrNetCallbackAdapter implements OcrNetCallback {
    public final BaseCameraFragment fragment;

    public OcrNetCallbackAdapter(BaseCameraFragment fragmentOcr) {
        this.fragment = fragmentOcr;
    }

}
