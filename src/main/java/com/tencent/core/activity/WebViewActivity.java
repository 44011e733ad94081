package com.tencent.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.bean.Event;
import com.tencent.base.proxy.adapter.MapViewAdapterService;
import com.tencent.base.proxy.adapter.VideoAdapterService;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.view.dialog.BaseDialog;
import com.tencent.base.webview.BaseWebView;
import com.tencent.base.wxstyle.WXTitleBarLayout;
import com.tencent.core.R;
import com.tencent.core.adapter.CameraViewAdapter;
import com.tencent.core.adapter.ConfigViewAdapter;
import com.tencent.core.jsapi.api.JsApi;
import com.tencent.core.weda.WeDaConfig;

import java.lang.reflect.Method;
import org.greenrobot.eventbus.EventBus;

/**
 * A page in the web view: the title bar over a FrameLayout that holds the web view and the native
 * components placed over it (camera, map, video). The bridge is injected as __weappsNative. A WeDa
 * page loads the index of its WeDaConfig.
 */
public class WebViewActivity extends BaseActivity {

    public BaseWebView webView;
    /**
     * Set by a subclass that shows a welcome screen; the page closes it when it has rendered.
     */
    protected BaseDialog welcomeDialog;
    private FrameLayout frameLayout;
    private WeDaConfig weDaConfig;
    private ConfigViewAdapter configViewAdapter;
    private CameraViewAdapter cameraViewAdapter;
    private MapViewAdapterService mapViewAdapter;
    private VideoAdapterService videoAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code: the title bar on top, and the frame taking the rest.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        WXTitleBarLayout titleLayout = new WXTitleBarLayout(this);
        titleLayout.setId(R.id.wx_title_layout);
        // as when inflated: the bar takes the bounds of its right box once laid out
        titleLayout.onFinishInflate();
        root.addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frameLayout = new FrameLayout(this);
        // A height of 0 with weight 1 gives the frame all the height left below the title bar.
        root.addView(frameLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView = new BaseWebView(this);
        // Added first, so native components added to the frame later draw above the web view.
        frameLayout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        if (isLoadWeDa()) {
            // Created before configViewAdapter, which receives weDaConfig; it stays null for a
            // plain page.
            weDaConfig = new WeDaConfig(this);
            initWeDaConfig(weDaConfig);
            // The observer gets values only from onStart on, so configViewAdapter is assigned by
            // the time this runs.
            weDaConfig.getLiveData().observe(this, result -> {
                if (!result.isSuccess) {
                    // A failed config load shows only as a debug toast.
                    UIUtils.showToastDebug(this, result.errorMsg);
                } else {
                    configViewAdapter.setTabData(weDaConfig.getConfigParse().getTabBean());
                }
            });
        }
        configViewAdapter = new ConfigViewAdapter(this, root, webView, weDaConfig);
        cameraViewAdapter = new CameraViewAdapter(this, frameLayout, webView);
        // Registered as an observer so the camera follows the activity's lifecycle.
        getLifecycle().addObserver(cameraViewAdapter);
        // navigation() gives null when the map module is not in the build, so map support is
        // optional.
        mapViewAdapter = (MapViewAdapterService) ARouter.getInstance().build("/map/MapViewAdapterServiceImpl").navigation();
        if (mapViewAdapter != null) {
            mapViewAdapter.init(this, frameLayout, webView);
            getLifecycle().addObserver(mapViewAdapter);
        }
        // Video support is optional in the same way.
        videoAdapter = (VideoAdapterService) ARouter.getInstance().build("/videoPlayer/VideoAdapterServiceImpl").navigation();
        if (videoAdapter != null) {
            videoAdapter.init(this, frameLayout, webView);
            getLifecycle().addObserver(videoAdapter);
        }

        JsApi api = new JsApi(this, webView);
        // Injected before any url is loaded, both here below and in subclasses after
        // super.onCreate.
        webView.inject(api);
        getLifecycle().addObserver(api);
        api.setInvokeApiHandler((apiName, params, callback) -> {
            // The page's invoke runs a synchronous API of the bridge by name with the data, and
            // answers with what it returns.
            try {
                // Only public methods taking one String are found; any other name ends in the
                // error below.
                Method method = JsApi.class.getMethod(apiName, String.class);
                // Requiring @JavascriptInterface and a String result keeps the other public
                // methods of JsApi out of reach by name.
                if (method.isAnnotationPresent(JavascriptInterface.class) && method.getReturnType() == String.class) {
                    // An exception thrown inside the api arrives as InvocationTargetException,
                    // which is caught below.
                    callback.response((String) method.invoke(api, params));
                    return;
                }
            } catch (ReflectiveOperationException e) {
                LogUtils.e(e.toString());
            }
            // Any name that is not a synchronous api is answered with error code -1.
            callback.response(BaseApiManager.getErrorJson(-1, apiName + " is no synchronous api"), "null");
        });
        if (weDaConfig != null) {
            webView.loadUrl(weDaConfig.getIndex());
        }
    }

    /**
     * Hands the intents that reach the page while it is in front (NFC tags) to their subscribers.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Event.OnNewIntent event = new Event.OnNewIntent();
        event.intent = intent;
        // Subscribers on the default EventBus receive the intent as an OnNewIntent event.
        EventBus.getDefault().post(event);
    }

    /**
     * Loads the bundled WeDa app.
     */
    protected void initWeDaConfig(WeDaConfig config) {
        config.init();
    }

    /**
     * Whether the page is a WeDa app (navigation and title bar follow its config).
     */
    public boolean isLoadWeDa() {
        // A plain page overrides this to return false, as H5Activity does.
        return true;
    }

    /**
     * The url the web view shows now.
     */
    public String getWebUrl() {
        return webView.getUrl();
    }

    public ConfigViewAdapter getConfigViewAdapter() {
        return configViewAdapter;
    }

    public CameraViewAdapter getCameraViewAdapter() {
        return cameraViewAdapter;
    }

    /**
     * Null without the video module.
     */
    public VideoAdapterService getVideoAdapter() {
        return videoAdapter;
    }

    /**
     * Null without the map module.
     */
    public MapViewAdapterService getMapViewAdapter() {
        return mapViewAdapter;
    }

    /**
     * Null when the page is not a WeDa app.
     */
    public WeDaConfig getWeDaConfig() {
        return weDaConfig;
    }

    public BaseDialog getWelcomeDialog() {
        return welcomeDialog;
    }

    /**
     * Back goes to the video player first, then to the previous page, and only then leaves.
     */
    @Override
    public void onBackPressed() {
        // The video player handles back first, for example to leave its own playback state.
        if (videoAdapter != null && videoAdapter.onPressBack()) {
            return;
        }
        if (isLoadWeDa()) {
            // A WeDa page asks the config adapter, which returns true when it took the back step
            // itself.
            if (configViewAdapter.backLast()) {
                return;
            }
        } else if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
