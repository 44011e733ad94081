/*
 * Keeps a reference to its BaseCameraFragment and adds no methods of its own to OcrHolderCallback.
 */
package com.tencent.ocr.sdk.fragment;

import com.tencent.ocr.sdk.holder.OcrHolderCallback;

/**
 * @ClassName FragmentOcrHolderAdapter
 * @Description OcrHolderCallback的实现。
 */
public class FragmentOcrHolderAdapter implements OcrHolderCallback {
    public final BaseCameraFragment fragment;

    public FragmentOcrHolderAdapter(BaseCameraFragment fragmentOcr) {
        this.fragment = fragmentOcr;
    }

}
