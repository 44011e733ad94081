/*
 * Keeps a reference to its BaseCameraFragment and adds no methods of its own to OcrHolderListener.
 */
package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.holder.OcrHolderListener;

/**
 * @ClassName OcrHolderListenerAdapter
 * @Description OcrHolderListener的实现。
 */
public class OcrHolderListenerAdapter implements OcrHolderListener {
    public final BaseCameraFragment fragment;

    public OcrHolderListenerAdapter(BaseCameraFragment fragmentOcr) {
        this.fragment = fragmentOcr;
    }

}
