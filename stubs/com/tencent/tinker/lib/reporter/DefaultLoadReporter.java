// Stand-in for the hot-patch library's DefaultLoadReporter, written from its callers (package patch): it only keeps the context.
package com.tencent.tinker.lib.reporter;

import android.content.Context;

public class DefaultLoadReporter {
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }
}
