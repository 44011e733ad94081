/*
 * Video component contract bound through init to a BaseActivity, a host FrameLayout and a
 * BaseWebView, with onPressBack returning a boolean for back-key handling.
 */
package com.tencent.base.proxy.adapter;

import android.graphics.Rect;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.webview.BaseWebView;

public interface VideoAdapterService extends ComponentAdapterService {

    void init(@NonNull BaseActivity baseActivity, @NonNull FrameLayout frameLayout, @NonNull BaseWebView baseWebView);

    boolean onPressBack();

    /**
     * Delegates to ComponentAdapterService's no-op setFrame default.
     */
    final class DefaultImpls {
        public static void setFrame(@NonNull VideoAdapterService service, @NonNull String string, @NonNull Rect rect) {
            ComponentAdapterService.DefaultImpls.setFrame(service, string, rect);
        }
    }
}
