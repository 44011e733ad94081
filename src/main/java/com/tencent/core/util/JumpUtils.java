/*
 * Starts the app's own screens and system screens from Context or Activity callers. Local pages
 * are opened by explicit Intents whose string extras (extra_title, extra_class, extra_url,
 * extra_index, extra_type and others) the target activity reads. Map and face pages are first
 * looked up as ARouter services and fall back to a debug toast when the route yields none. Jumps
 * that return a result use fixed request codes: 6 file picker, 7 location settings, 20 scanner, 21
 * fingerprint, 23 SignActivity, 100 face verification and 101 map choice, which callers must match
 * in their result handling.
 */
package com.tencent.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.activity.TitleActivity;
import com.tencent.base.base.BaseFragment;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.listener.ActivityForResultListener;
import com.tencent.base.manager.PermissionManager;
import com.tencent.base.proxy.FragmentService;
import com.tencent.base.proxy.NavCallbackProxy;
import com.tencent.base.util.CameraUtils;
import com.tencent.base.util.DeviceUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.core.R;
import com.tencent.core.activity.H5Activity;
import com.tencent.core.activity.ImageActivity;
import com.tencent.core.activity.SignActivity;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.bean.jsbean.JsPreviewMediaBean;
import com.tencent.core.fragment.FingerprintFragment;
import com.tencent.core.fragment.TestFragment;
import com.tencent.core.fragment.TestUIFragment;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.weda.CustomSetting;
import com.tencent.core.weda.WeDa;

import java.util.ArrayList;

/**
 * 页面跳转工具类
 */
public class JumpUtils {

    /**
     * Only the fragment's class name goes into the Intent, so the instance passed in is used just
     * to read its class; TitleActivity receives it as extra_class with extra_title.
     */
    public static Intent getTitleIntent(Context context, BaseFragment baseFragment, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_class", baseFragment.getClass().getName());
        return intent;
    }

    /**
     * 跳转测试页面
     *
     * @param context
     */
    public static void jumpTest(Context context) {
        context.startActivity(getTitleIntent(context, new TestUIFragment(), "test"));
    }

    /**
     * 跳转到相机
     *
     * @param activity 跳转
     * @param number   号码
     */
    public static void jumpCamera(Activity activity, String number) {
        CameraUtils.openCamera(activity, number);
    }

    public static void jumpCameraVideo(Activity activity) {
        CameraUtils.openRecord(activity);
    }

    /**
     * 跳转到打电话
     *
     * @param context 打开电话
     * @param number  号码
     */
    public static void jumpCall(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * 跳转到系统GPS界面
     *
     * @param context 跳转
     */
    public static Intent jumpGPS(Activity context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 7 lets the caller's onActivityResult recognise the return from location
        // settings; the Intent is returned after it has already been started.
        context.startActivityForResult(intent, 7);
        return intent;
    }

    /**
     * 跳转到系统文件管理界面
     *
     * @param context 跳转
     */
    public static void jumpFileManager(Activity context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is allowed, and CATEGORY_OPENABLE limits the choice to items that can be
        // opened as a stream; the pick returns under request code 6.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        context.startActivityForResult(intent, 6);
    }

    /**
     * 跳转到浏览器界面
     *
     * @param context 跳转
     */
    public static void jumpPhoneBrowser(Context context, String url) {
        // The prefix check accepts both http and https; an empty, null or other-scheme url does
        // nothing.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到页面
     *
     * @param context 上下文
     */
    public static void jumpActivity(Context context, Class cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void jumpH5Page(Context context, String url, boolean isWeDa) {
        jumpH5Page(context, url, "", isWeDa);
    }

    public static void jumpH5Page(Context context, String url, String title, boolean isWeda) {
        jumpH5Page(context, url, title, isWeda, null);
    }

    /**
     * All four extras are set on every call, so extra_title may be empty and extra_bundle may be
     * null when reached through the shorter overloads.
     */
    public static void jumpH5Page(Context context, String url, String title, boolean isWeda, Bundle bundle) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_bundle", bundle);
        intent.putExtra("extra_is_we_da", isWeda);
        context.startActivity(intent);
    }

    public static void jumpNoTitleH5Page(Context context, String url) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("extra_url", url);
        // Unlike jumpH5Page, no title, bundle or extra_is_we_da extra is put here; only the url
        // and extra_contain_title_aar set to false.
        intent.putExtra("extra_contain_title_aar", false);
        context.startActivity(intent);
    }

    /**
     * Opens the scanner only after camera and storage permissions are granted; a refusal answers
     * the page's scanCode with an error.
     */
    public static void jumpQrCapture(Activity activity, boolean isCamera) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionManager.getInstance().checkPermission(activity, permissions, new PermissionManager.PermissionListener() {
            @Override
            public void accept() {
                // Request code 20 returns the scan result to the activity; isCamera travels as
                // onlyFromCamera, and NavCallbackProxy receives the failure message.
                ARouter.getInstance().build("/zxing/QrCaptureActivity")
                        .withBoolean("onlyFromCamera", isCamera)
                        .navigation(activity, 20, new NavCallbackProxy(activity, "未加载二维码模块"));
            }

            @Override
            public void refuse() {
                String callback = JsApiManager.getMapCallBack(JsApiManager.SCANCODE);
                // Only a WebViewActivity can be answered; for any other activity a refusal
                // produces no response.
                if (activity instanceof WebViewActivity) {
                    ((WebViewActivity) activity).webView.loadJs(callback, BaseApiManager.getErrorJson(1, "摄像头权限被拒"), "null");
                }
            }
        });
    }

    public static void jumpTestPage(Context context, TestFragment testFragment) {
        context.startActivity(getTitleIntent(context, testFragment, "测试页面"));
    }

    public static void jumpPreviewImage(Context context, ArrayList<String> list, int selectIndex) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putStringArrayListExtra("extra_list", list);
        intent.putExtra("extra_index", selectIndex);
        // ImageActivity serves both previews: "previewImage" goes with a string list under
        // extra_list, while jumpPreviewMedia sends Parcelable beans under extra_parcelable_list
        // with type "previewMedia".
        intent.putExtra("extra_type", "previewImage");
        context.startActivity(intent);
    }

    public static void jumpPreviewMedia(Context context, ArrayList<JsPreviewMediaBean.SourcesData> list, int selectIndex) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putParcelableArrayListExtra("extra_parcelable_list", list);
        intent.putExtra("extra_index", selectIndex);
        intent.putExtra("extra_type", "previewMedia");
        context.startActivity(intent);
    }

    public static void jumpChooseMapPage(BaseActivity baseActivity, String longitude, String latitude, ActivityForResultListener activityForResultListener) {
        Bundle bundle = new Bundle();
        bundle.putString("map_longitude", longitude);
        bundle.putString("map_latitude", latitude);
        // Coordinates go in as strings under map_ keys; the chosen location comes back to
        // baseActivity with request code 101 through the TitleActivity route.
        navigationResultFragment(baseActivity, "/map/LocationMapFragment", 101, "", bundle, "未加载地图模块");
    }

    public static void jumpOpenMapPage(Context context, String longitude, String latitude, String scale, String name, String address) {
        Bundle bundle = new Bundle();
        bundle.putString("open_map_longitude", longitude);
        bundle.putString("open_map_latitude", latitude);
        bundle.putString("open_map_scale", scale);
        bundle.putString("open_map_name", name);
        bundle.putString("open_map_address", address);
        // Same map route as jumpChooseMapPage but with open_map_ keys, and navigationFragment
        // starts the page with no request code.
        navigationFragment(context, "/map/LocationMapFragment", "", bundle, "未加载地图模块");
    }

    public static void jumpSignPage(BaseActivity baseActivity, ActivityForResultListener activityForResultListener) {
        Intent intent = new Intent(baseActivity, SignActivity.class);
        // BaseActivity pairs the listener with request code 23 for the SignActivity result.
        baseActivity.startActivityForResult(intent, 23, activityForResultListener);
    }

    /**
     * 人脸验证加载页面
     */
    public static void jumpFaceVerifyPage(Activity activity) {
        CustomSetting customSetting = WeDa.getInstance().getSetting();
        // All three settings must be non-empty before the page opens; otherwise the
        // not_setting_sdk string is shown as a toast. The secret is checked, but only the id and
        // license are passed on.
        if (customSetting == null || TextUtils.isEmpty(customSetting.getTcFaceVerifyId())
                || TextUtils.isEmpty(customSetting.getTcFaceVerifySecret())
                || TextUtils.isEmpty(customSetting.getTcFaceVerifyLicense())) {
            UIUtils.showToast(activity, UIUtils.getString(activity, R.string.not_setting_sdk));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("faceVerifyId", customSetting.getTcFaceVerifyId());
        bundle.putString("faceVerifyLicense", customSetting.getTcFaceVerifyLicense());
        // Request code 100 returns the verification result to the activity.
        navigationResultFragment(activity, "/face/FaceVerifyFragment", 100, "人脸认证", bundle, "未加载人脸识别模块");
    }

    public static void jumpFingerprintPage(BaseActivity baseActivity, ActivityForResultListener activityForResultListener) {
        // Without fingerprint support the call returns silently and the listener is not
        // registered.
        if (!DeviceUtils.supportFingerprint(baseActivity)) {
            return;
        }
        // FingerprintFragment is used only for its class name; the result reaches the listener
        // under request code 21.
        baseActivity.startActivityForResult(getTitleIntent(baseActivity, new FingerprintFragment(), ""), 21, activityForResultListener);
    }

    /**
     * The navigation result checks that the module is present; TitleActivity then receives the
     * route string as extra_class.
     */
    private static void navigationFragment(Context context, String router, String title, Bundle bundle, String failWarn) {
        // Without a context, ARouter's navigation() returns the service registered for the route,
        // or null when the route is not found, which here is treated as the module being absent.
        FragmentService fragmentService = (FragmentService) ARouter.getInstance().build(router).navigation();
        if (fragmentService != null) {
            ARouter.getInstance().build("/base/TitleActivity")
                    .withString("extra_title", title)
                    .withString("extra_class", router)
                    .withBundle("extra_bundle", bundle)
                    .navigation();
        } else {
            UIUtils.showToastDebug(context, failWarn);
        }
    }

    private static void navigationResultFragment(Activity activity, String router, int requestCode, String title, Bundle bundle, String failWarn) {
        FragmentService fragmentService = (FragmentService) ARouter.getInstance().build(router).navigation();
        if (fragmentService != null) {
            // Same presence check as navigationFragment, but extra_class comes from the service's
            // getClassName() rather than the route, and navigating with the activity and
            // requestCode delivers the result back to that activity.
            ARouter.getInstance().build("/base/TitleActivity")
                    .withString("extra_title", title)
                    .withString("extra_class", fragmentService.getClassName())
                    .withBundle("extra_bundle", bundle)
                    .navigation(activity, requestCode);
        } else {
            UIUtils.showToastDebug(activity, failWarn);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(Context context) {
        // The package: Uri opens the unknown-sources setting for this app only, and
        // FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context. The action exists only
        // from Android O, which the annotation enforces.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
