/*
 * Contract for components that take data, are placed in a named frame rectangle and follow an
 * Android lifecycle as a LifecycleObserver.
 */
package com.tencent.base.proxy.adapter;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.tencent.base.proxy.IProxy;

public interface ComponentAdapterService extends IProxy, LifecycleObserver {
    void setData(@Nullable Object object);

    void setFrame(@NonNull String string, @NonNull Rect rect);

    /**
     * Static no-op setFrame that implementers can delegate to.
     */
    final class DefaultImpls {
        // Default setFrame does nothing
        public static void setFrame(@NonNull ComponentAdapterService service, @NonNull String string, @NonNull Rect rect) {
        }
    }
}
