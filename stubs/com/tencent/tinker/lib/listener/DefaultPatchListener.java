// Stand-in for the hot-patch library's DefaultPatchListener, written from its callers (package patch): it only keeps the context.
package com.tencent.tinker.lib.listener;

import android.content.Context;

public class DefaultPatchListener {
    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }
}
