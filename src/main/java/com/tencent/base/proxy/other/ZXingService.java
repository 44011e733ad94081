/*
 * Directly an IProvider, not IProxy; builds a QR code Bitmap from its arguments.
 */
package com.tencent.base.proxy.other;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ZXingService extends IProvider {
    Bitmap createQRCode(@NonNull String string, int n, Bitmap bitmap);
}
