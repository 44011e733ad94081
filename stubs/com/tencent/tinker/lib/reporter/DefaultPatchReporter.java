// Stand-in for the hot-patch library's DefaultPatchReporter, written from its callers (package patch): it only keeps the context.
package com.tencent.tinker.lib.reporter;

import android.content.Context;

public class DefaultPatchReporter {
    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }
}
