/*
 * Empty callback type that OcrResultAdapter casts to OcrNetCallbackAdapter to reach the fragment.
 */
package com.tencent.ocr.sdk.net;

public interface OcrNetCallback {

}
