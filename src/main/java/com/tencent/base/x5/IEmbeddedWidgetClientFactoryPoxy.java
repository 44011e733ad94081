package com.tencent.base.x5;

import android.content.Context;

/**
 * Factory of native widgets drawn inside the page's layer (X5 core only). The app places its
 * native views over the web view instead, so it offers no widget tags.
 */
public class IEmbeddedWidgetClientFactoryPoxy {

    public IEmbeddedWidgetClientFactoryPoxy(Context context) {
    }

    /**
     * An empty array: no tag is offered, so the page gets no embedded native widget.
     */
    public static String[] getTag() {
        return new String[0];
    }
}
