// Stand-in for the X5 web view SDK (com.tencent.smtt), written from its callers in this repo.
package com.tencent.smtt.export.external.extension.interfaces;

import android.graphics.drawable.Drawable;

/** Extras of the X5 core; {@code WebView.getX5WebViewExtension()} gives none here. */
public interface IX5WebViewExtension {
    void setVerticalTrackDrawable(Drawable drawable);

    boolean registerEmbeddedWidget(String[] tags, Object factory);

    void scrollTo(int x, int y);
}
