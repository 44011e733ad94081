/*
 * Empty callback type, stored in CaptureData's callback field.
 */
package com.tencent.ocr.sdk.holder;

public interface OcrHolderListener {

}
