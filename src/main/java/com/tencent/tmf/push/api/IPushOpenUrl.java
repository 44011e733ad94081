package com.tencent.tmf.push.api;

import android.content.Context;
import android.content.Intent;

/** Builds the Intent that opens a pushed URL (jump type 2) inside the app. */
public interface IPushOpenUrl {
    /**
     * url is the jump parameter of a type-2 push, and pushExtra is its JSON extra.
     */
    Intent getIntent2OpenUrl(Context context, String url, String pushExtra);
}
