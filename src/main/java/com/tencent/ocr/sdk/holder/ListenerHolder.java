/*
 * Mutable holder for one OcrHolderCallback, read and null-checked by tasks when they run.
 */
package com.tencent.ocr.sdk.holder;

public class ListenerHolder {

    public OcrHolderCallback listener;
}
