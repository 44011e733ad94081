/*
 * Service behind the web app: init takes an application, a context and three strings, and
 * onDestroy ends its use; it also checks app config, binds a user id to push notifications,
 * updates the app, looks up a cache path and intercepts web requests.
 */
package com.tencent.base.proxy.other;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.proxy.IProxy;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public interface TmfService extends IProxy {
    void init(@NonNull Application application, @NonNull Context context, @NonNull String string, @NonNull String string2, @NonNull String string3);

    void onDestroy();

    void checkedAppConfig(@NonNull Context context, @NonNull String string);

    void bindUserIdToPushNotification(@NonNull Activity activity, @NonNull String string);

    void updateApp(@NonNull BaseActivity baseActivity, @NonNull String string, @NonNull String string2, @NonNull String string3);

    /**
     * Declared NonNull, so callers may use the returned path without a null check.
     */
    @NonNull String getCachePath(@NonNull Context context, @NonNull String string);

    /**
     * The web offline package's file for a request of the app's web view, null when none holds it.
     */
    WebResourceResponse shouldInterceptRequest(@NonNull Context context, @NonNull String url);
}
