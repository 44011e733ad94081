/*
 * Empty callback type that UiActionTask casts to FragmentOcrHolderAdapter to reach the fragment.
 */
package com.tencent.ocr.sdk.holder;

public interface OcrHolderCallback {

}
