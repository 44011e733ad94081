/*
 * ARouter navigation callback that does nothing when a route is found and shows the given message
 * through UIUtils when no route matches the postcard.
 */
package com.tencent.base.proxy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.tencent.base.util.UIUtils;

public final class NavCallbackProxy extends NavCallback {
    private final Context context;
    @NonNull
    private final String msg;

    public NavCallbackProxy(Context context, @NonNull String msg) {
        this.context = context;
        this.msg = msg;
    }

    public final Context getContext() {
        return this.context;
    }

    @NonNull
    public final String getMsg() {
        return this.msg;
    }

    @Override
    public void onArrival(@NonNull Postcard postcard) {
    }

    /**
     * Runs the base NavCallback handling first, then shows msg with the stored context, which this
     * class never null-checks.
     */
    @Override
    public void onLost(@NonNull Postcard postcard) {
        super.onLost(postcard);
        UIUtils.showToastDebug(this.context, this.msg);
    }
}
