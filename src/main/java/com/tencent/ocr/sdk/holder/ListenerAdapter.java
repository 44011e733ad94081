/*
 * Wraps a ListenerHolder as a DisplayRectManager.Listener so that UiActionTask can register it
 * with the frame state manager.
 */
package com.tencent.ocr.sdk.holder;

import com.tencent.youtu.sdkkitframework.framework.DisplayRectManager;

public class ListenerAdapter implements DisplayRectManager.Listener {

    public final ListenerHolder holder;

    public ListenerAdapter(ListenerHolder holder) {
        this.holder = holder;
    }
}
