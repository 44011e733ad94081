/*
 * Chains the checks a location request needs and calls the success callback only when all of them
 * pass. requestPermission first asks for location service to be on, then checks fine and coarse
 * location. requestBackgroundPermission checks background location alone. Each failure loads the
 * page's callback with an error code and the text null, and no success call follows.
 */
package com.tencent.map.callback;

import android.Manifest;
import android.os.Build;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.util.GPSUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.map.LocationError;

/**
 * Asks for location service and permissions before a location request; a failure answers the page's
 * callback with LocationError 1 (service off), 2 (denied) or 3 (background denied).
 */
public class LocationPermission {
    private final BaseActivity activity;
    private final BaseWebView webView;

    public LocationPermission(BaseActivity activity, BaseWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void requestPermission(String callback, OnSuccessCallback onSuccessCallback) {
        GPSUtils.showSystemGPS(activity, new GPSUtils.OnGPSOpenListener() {
            @Override
            public void onSuccess() {
                // Permissions are checked only after location service is on, so with the service
                // off the permission prompt never appears.
                check(callback, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LocationError.ERROR_2, onSuccessCallback);
            }

            @Override
            public void onError() {
                webView.loadJs(callback, LocationError.ERROR_1, "null");
            }
        });
    }

    /**
     * Background location is a permission of its own from Android 10 on.
     */
    public void requestBackgroundPermission(String callback, OnSuccessCallback onSuccessCallback) {
        // Below Android 10 nothing is asked, and success runs at once on the calling thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            onSuccessCallback.onSuccess();
            return;
        }
        check(callback, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LocationError.ERROR_3, onSuccessCallback);
    }

    /**
     * Both requests share this method; error picks the code the page receives if PermissionManager
     * reports refusal.
     */
    private void check(String callback, String[] permissions, String error, OnSuccessCallback onSuccessCallback) {
        PermissionManager.getInstance().checkPermission(activity, permissions, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                onSuccessCallback.onSuccess();
            }

            @Override
            public void refuse() {
                webView.loadJs(callback, error, "null");
            }
        });
    }
}
