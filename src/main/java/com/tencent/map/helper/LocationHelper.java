/*
 * Serves location requests from a web page through TencentLocationManager and returns fixes to the
 * page as JSON via loadJs. There are three paths: getLocation for a single fix,
 * startLocationUpdate for continuous updates, and startLocationUpdateBackground, which also
 * requires background permission. Each path waits for LocationPermission to grant access before it
 * registers a MyLocationListener. All paths share one TencentLocationRequest, so an interval set
 * by getLocation also applies to updates registered afterwards. Continuous fixes go to whatever
 * callback onLocationChange last stored, and releaseLocation unregisters every stored listener.
 */
package com.tencent.map.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.AppUtils;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.map.R;
import com.tencent.map.bean.JsGetLocationBean;
import com.tencent.map.callback.LocationPermission;
import com.tencent.map.callback.OnSuccessCallback;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private BaseActivity activity;
    /**
     * Starts at ONLY_FOREGROUND_ONE_CALLBACK, value 1.
     */
    private int callbackType = 1;
    /**
     * Value passed to setCoordinateType: 1 when the page asks for gcj02, 0 otherwise.
     */
    private int currentType = 1;
    private NotificationManager notificationManager;
    private boolean isAltitude = false;
    private boolean isCreateChannel;
    /**
     * Chooses, in getLocation, between periodic updates and a single fresh fix; set from the page
     * data or by setHighAccuracy.
     */
    private boolean isHighAccuracy = false;
    /**
     * The request interval. It is never below 3000.
     */
    private int highAccuracyExpireTime = 3000;
    /**
     * Each stored listener is compared by identity in onLocationChanged to decide where its fixes
     * go. It is also the handle that releaseLocation uses to unregister it.
     */
    private MyLocationListener startLocationUpdateMyLocationListener;
    private MyLocationListener startLocationUpdateBackgroundMyLocationListener;
    private MyLocationListener getLocationListener;
    private TencentLocationManager locationManager;
    private TencentLocationRequest request;
    private final LocationPermission locationPermission;
    private BaseWebView webView;
    /**
     * Page callback that receives every fix from the continuous listeners; it is null after
     * offLocationChange.
     */
    private String onLocationChangeCallback;

    public LocationHelper(BaseActivity baseActivity, BaseWebView baseWebView) {
        this.activity = baseActivity;
        this.webView = baseWebView;
        this.locationManager = TencentLocationManager.getInstance(baseActivity);
        this.request = TencentLocationRequest.create();
        // The initial interval is highAccuracyExpireTime, 3000. GPS is allowed, and direction and
        // indoor mode are off.
        this.request.setInterval((long) this.highAccuracyExpireTime).setRequestLevel(0).setAllowGPS(true).setAllowDirection(false).setIndoorLocationMode(false);
        this.locationPermission = new LocationPermission(baseActivity, baseWebView);
    }

    /**
     * Builds a notification titled with the app name. On API 26 and above, builders need a channel
     * id, so a channel with the app id is created first, and only once per helper.
     */
    private Notification buildNotification(Context context) {
        String appId;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (this.notificationManager == null) {
                this.notificationManager = (NotificationManager) context.getSystemService("notification");
            }
            appId = AppUtils.getAppId(context);
            if (!this.isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(appId, UIUtils.getString(context, R.string.app_name), 3);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(-16776961);
                notificationChannel.setShowBadge(true);
                this.notificationManager.createNotificationChannel(notificationChannel);
                this.isCreateChannel = true;
            }
            builder = new Notification.Builder(context, appId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(UIUtils.getString(context, R.string.app_name)).setContentText("正在后台运行").setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setWhen(System.currentTimeMillis());
        // build() exists from API 16; older versions fall back to the deprecated
        // getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        }
        //noinspection deprecation
        return builder.getNotification();
    }

    /**
     * Returns without calling the page when data is missing. A non-numeric highAccuracyExpireTime
     * makes parseInt throw NumberFormatException before any permission request is made.
     */
    public void getLocation(final JsGetLocationBean jsGetLocationBean) {
        JsGetLocationBean.DataBean dataBean = jsGetLocationBean.data;
        if (dataBean == null) {
            return;
        }
        // gcj02 or, by default, wgs84 for each call. The other flags are only ever turned on here,
        // so a later call that omits them keeps the earlier value.
        this.currentType = !TextUtils.isEmpty(dataBean.type) && jsGetLocationBean.data.type.equals("gcj02") ? 1 : 0;
        if (!TextUtils.isEmpty(jsGetLocationBean.data.altitude) && jsGetLocationBean.data.altitude.equals("true")) {
            this.isAltitude = true;
        }
        if (!TextUtils.isEmpty(jsGetLocationBean.data.isHighAccuracy) && jsGetLocationBean.data.isHighAccuracy.equals("true")) {
            this.isHighAccuracy = true;
        }
        if (!TextUtils.isEmpty(jsGetLocationBean.data.highAccuracyExpireTime)) {
            // Clamped from below at 3000: for example, "1000" becomes 3000, while "5000" stays
            // 5000.
            this.highAccuracyExpireTime = Integer.parseInt(jsGetLocationBean.data.highAccuracyExpireTime);
            if (this.highAccuracyExpireTime < 3000) {
                this.highAccuracyExpireTime = 3000;
            }
        }
        // Both settings go to shared objects, so they also apply to continuous updates registered
        // later.
        this.locationManager.setCoordinateType(this.currentType);
        this.request.setInterval((long) this.highAccuracyExpireTime);
        // Nothing is registered unless permission is granted.
        this.locationPermission.requestPermission(jsGetLocationBean.callback, new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                // Replaces the stored one-shot listener; each call's fix is sent to that call's
                // own callback.
                LocationHelper.this.getLocationListener = new MyLocationListener(jsGetLocationBean.callback);
                if (LocationHelper.this.isHighAccuracy) {
                    // The listener removes itself on its first fix, so only one result is sent.
                    LocationHelper.this.locationManager.requestLocationUpdates(LocationHelper.this.request, LocationHelper.this.getLocationListener);
                } else {
                    // Without high accuracy, a single fresh fix is requested with a null request,
                    // so the interval set above does not apply to it. The result is delivered on
                    // the main looper.
                    LocationHelper.this.locationManager.requestSingleFreshLocation(null, LocationHelper.this.getLocationListener, Looper.getMainLooper());
                }
            }
        });
    }

    /**
     * Only clears the callback. Continuous listeners stay registered and keep passing fixes to
     * updateLocation with a null callback until releaseLocation.
     */
    public void offLocationChange() {
        this.onLocationChangeCallback = null;
    }

    public void onLocationChange(String callback) {
        this.onLocationChangeCallback = callback;
    }

    /**
     * Unregisters the one-shot listener and both continuous listeners and clears their fields, so
     * a later start or getLocation registers fresh ones.
     */
    public void releaseLocation() {
        if (this.locationManager == null) {
            return;
        }
        MyLocationListener myLocationListener = this.getLocationListener;
        if (myLocationListener != null) {
            this.locationManager.removeUpdates(myLocationListener);
            this.getLocationListener = null;
        }
        MyLocationListener myLocationListener2 = this.startLocationUpdateBackgroundMyLocationListener;
        if (myLocationListener2 != null) {
            this.locationManager.removeUpdates(myLocationListener2);
            this.startLocationUpdateBackgroundMyLocationListener = null;
        }
        MyLocationListener myLocationListener3 = this.startLocationUpdateMyLocationListener;
        if (myLocationListener3 != null) {
            this.locationManager.removeUpdates(myLocationListener3);
            this.startLocationUpdateMyLocationListener = null;
        }
    }

    public void setHighAccuracy(boolean isHighAccuracy) {
        this.isHighAccuracy = isHighAccuracy;
    }

    /**
     * Takes a CallbackType value, kept by each listener made after it.
     */
    public void setLocationType(int callbackType) {
        this.callbackType = callbackType;
    }

    /**
     * started runs only after permission is granted and the listener is registered. Fixes then go
     * to the onLocationChange callback, not to this callback, which is used for the permission
     * request.
     */
    public void startLocationUpdate(final String callback, final OnSuccessCallback started) {
        this.locationPermission.requestPermission(callback, new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                LocationHelper.this.startLocationUpdateMyLocationListener = new MyLocationListener(callback);
                LocationHelper.this.locationManager.requestLocationUpdates(LocationHelper.this.request, LocationHelper.this.startLocationUpdateMyLocationListener);
                started.onSuccess();
            }
        });
    }

    /**
     * Asks for ordinary location permission, then for background permission, and registers the
     * listener only after both are granted.
     */
    public void startLocationUpdateBackground(final String callback, final OnSuccessCallback started) {
        this.locationPermission.requestPermission(callback, new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                LocationHelper.this.locationPermission.requestBackgroundPermission(callback, new OnSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        LocationHelper.this.startLocationUpdateBackgroundMyLocationListener = new MyLocationListener(callback);
                        LocationHelper.this.locationManager.requestLocationUpdates(LocationHelper.this.request, LocationHelper.this.startLocationUpdateBackgroundMyLocationListener);
                        started.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Turns one listener result into at most one page reply. Errors 1, 2, 4 and 404 each send code
     * -1 with their own message, any other non-OK error sends nothing, and ERROR_OK sends the
     * location JSON.
     */
    public void updateLocation(TencentLocation tencentLocation, int error, String callback) {
        if (error != TencentLocation.ERROR_OK) {
            if (error == 1) {
                this.webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "网络问题引起的定位失败"), "null");
            } else if (error != 2) {
                if (error != 4) {
                    if (error == 404) {
                        this.webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "未知原因引起的定位失败"), "null");
                    }
                } else {
                    this.webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "无法将WGS84坐标转换成GCJ-02坐标时的定位失败"), "null");
                }
            } else {
                this.webView.loadJs(callback, BaseApiManager.getErrorJson(-1, "GPS, Wi-Fi 或基站错误引起的定位失败"), "null");
            }
        } else {
            // horizontalAccuracy repeats accuracy, and verticalAccuracy is fixed at 0. If building
            // the JSON fails, the page gets no reply.
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("latitude", tencentLocation.getLatitude());
                jSONObject.put("longitude", tencentLocation.getLongitude());
                jSONObject.put("accuracy", tencentLocation.getAccuracy());
                jSONObject.put("altitude", tencentLocation.getAltitude());
                jSONObject.put("verticalAccuracy", 0);
                jSONObject.put("horizontalAccuracy", tencentLocation.getAccuracy());
                jSONObject.put("speed", tencentLocation.getSpeed());
                this.webView.loadJs(callback, "null", jSONObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Source-only constants for setLocationType. Only ALL_INTERVAL_CALLBACK lets continuous fixes
     * through while the activity is below STARTED.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallbackType {
        public static final int ALL_INTERVAL_CALLBACK = 3;
        public static final int ONLY_FOREGROUND_INTERVAL_CALLBACK = 2;
        public static final int ONLY_FOREGROUND_ONE_CALLBACK = 1;
    }

    public class MyLocationListener implements TencentLocationListener {
        private String callback;
        /**
         * Read from the outer field when the listener is constructed and never updated afterwards.
         */
        private final int type = callbackType;

        public MyLocationListener(String callback) {
            this.callback = callback;
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            LogUtils.d(error);
            LogUtils.d(reason);
            LogUtils.d(tencentLocation.toString());
            // A getLocation fix answers its own callback once and stops; continuous updates go to
            // the onLocationChange callback until stopLocationUpdate.
            LocationHelper locationHelper = LocationHelper.this;
            // Identity, not type, picks the branch: a listener counts as continuous only while it
            // is the one stored in a start field.
            if (this == locationHelper.startLocationUpdateMyLocationListener || this == locationHelper.startLocationUpdateBackgroundMyLocationListener) {
                // Foreground-only updates skip the fixes that come while the page is in the background.
                if (type != CallbackType.ALL_INTERVAL_CALLBACK && !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                // The listener's own callback is not used here; the reply goes to the stored
                // onLocationChange callback, which may be null.
                locationHelper.updateLocation(tencentLocation, error, locationHelper.onLocationChangeCallback);
                return;
            }
            locationHelper.updateLocation(tencentLocation, error, this.callback);
            locationHelper.locationManager.removeUpdates(this);
            // Cleared only if this listener is still the current one, so a newer getLocation
            // listener created in the meantime stays stored.
            if (locationHelper.getLocationListener == this) {
                locationHelper.getLocationListener = null;
            }
            LogUtils.d("移出连续定位");
        }
    }
}
