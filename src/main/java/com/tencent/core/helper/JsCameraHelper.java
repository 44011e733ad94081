/*
 * Dispatches JS camera operations to a CameraViewAdapter according to bean.data.type. Some
 * operations reply at once. takePhoto and stopRecord instead hand the callback to the adapter to
 * answer later. The latest bean is kept so getQuality can read its options. The recording
 * auto-stops are kept in two fields so a later startRecord or stopRecord can remove them.
 */
package com.tencent.core.helper;

import android.text.TextUtils;

import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.BitmapUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.adapter.CameraViewAdapter;
import com.tencent.core.bean.jsbean.JsOperateCameraBean;
import com.tencent.core.listener.AppForegroundListener;
import com.tencent.core.manager.AppForegroundManager;
import com.tencent.core.util.ApplicationUtils;

public class JsCameraHelper {
    private JsOperateCameraBean bean;
    private BaseWebView webView;
    private CameraViewAdapter viewAdapter;
    private Runnable recordTimeout;
    private AppForegroundListener recordBackground;

    public JsCameraHelper(BaseWebView webView, CameraViewAdapter viewAdapter) {
        this.webView = webView;
        this.viewAdapter = viewAdapter;
    }

    //获取拍照的质量
    private BitmapUtils.Quality getQuality() {
        // Only the exact strings "low" and "high" change the quality; null, empty or any other
        // value, such as "HIGH", gives NORMAL.
        if (TextUtils.isEmpty(bean.data.quality)) {
            return BitmapUtils.Quality.NORMAL;
        } else {
            switch (bean.data.quality) {
                case "low":
                    return BitmapUtils.Quality.LOW;
                case "high":
                    return BitmapUtils.Quality.HIGH;
                default:
                    return BitmapUtils.Quality.NORMAL;
            }
        }
    }

    //移除上次startRecord的超时和后台监听
    private void removeRecordStops() {
        // Both are removed before new ones are set, so at most one timeout and one background
        // listener from this helper are active at a time.
        ApplicationUtils.getMainHander().removeCallbacks(recordTimeout);
        AppForegroundManager.getInstance().removeListener(recordBackground);
    }

    public void go(JsOperateCameraBean bean) {
        this.bean = bean;
        switch (bean.data.type) {
            case "start":
                //开始监听onCameraFrame
                webView.loadJs(bean.callback, "null", "{\"success\":true}");
                // The callback is stored on the adapter for frame delivery; "stop" clears it to
                // null.
                viewAdapter.onCameraFrameCallback = bean.callback;
                break;
            case "stop":
                //停止监听onCameraFrame
                webView.loadJs(bean.callback, "null", "{\"success\":true}");
                viewAdapter.onCameraFrameCallback = null;
                break;
            case "takePhoto":
                // No reply is sent here; the adapter answers through takePhotoCallback once the
                // photo is taken.
                viewAdapter.takePhotoCallback = bean.callback;
                viewAdapter.takePhoto(getQuality());
                break;
            case "startRecord":
                // Success is sent before recording starts. The 30000 ms auto-stop and the stop on
                // going to background are set up only when timeoutCallback is given. Both stop
                // without compression; the next startRecord or stopRecord removes them.
                webView.loadJs(bean.callback, "null", "{\"success\":true}");
                removeRecordStops();
                //如果设置了超时回调
                if (!TextUtils.isEmpty(bean.data.timeoutCallback)) {
                    //设定30秒超时结束录制
                    recordTimeout = new Runnable() {
                        @Override
                        public void run() {
                            viewAdapter.stopRecord(false);
                        }
                    };
                    ApplicationUtils.getMainHander().postDelayed(recordTimeout, 30000);
                    //同时应用如果退到后台，也停止
                    recordBackground = isForegroud -> {
                        if (!isForegroud) {
                            viewAdapter.stopRecord(false);
                        }
                    };
                    AppForegroundManager.getInstance().addListener(recordBackground);
                }
                // The timeoutCallback, possibly empty, is passed to the adapter whether or not
                // auto-stops were set above.
                viewAdapter.startRecord(bean.data.timeoutCallback);
                break;
            case "stopRecord":
                // Removed before the manual stop so the 30000 ms timer or the background listener
                // cannot stop the recording a second time later.
                removeRecordStops();
                viewAdapter.stopRecordCallback = bean.callback;
                viewAdapter.stopRecord(bean.data.compressed);
                break;
            case "setZoom":
                // The value must be numeric and at least 1 (1 zooms back out), so "0.5" gets error
                // code 5. The reply carries the zoom the adapter returns, as a string, for example
                // {"zoom":"2.0"}.
                if (!TextUtils.isEmpty(bean.data.zoom) &&
                        StringUtils.isNumber(bean.data.zoom) &&
                        Float.parseFloat(bean.data.zoom) >= 1) {
                    float zoom = viewAdapter.setZoom(Float.parseFloat(bean.data.zoom));
                    // The float is concatenated into the JSON as a string value, so a returned 3.0
                    // is sent as {"zoom":"3.0"}.
                    webView.loadJs(bean.callback, "null", "{\"zoom\":\"" + zoom + "\"}");
                } else {
                    String errorJson = BaseApiManager.getErrorJson(5, "zoom参数不正确");
                    webView.loadJs(bean.callback, errorJson, "null");
                }
                break;
            default:
                String errorJson = BaseApiManager.getErrorJson(5, "type不正确，无法找到对应的方法");
                webView.loadJs(bean.callback, errorJson, "null");
                break;
        }

    }
}
