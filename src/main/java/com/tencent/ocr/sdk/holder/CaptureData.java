/*
 * Plain data holder that bundles a file, a URI and a listener callback.
 */
package com.tencent.ocr.sdk.holder;

import android.net.Uri;

import java.io.File;

public class CaptureData {

    public File file;

    public Uri uri;

    public OcrHolderListener callback;
}
