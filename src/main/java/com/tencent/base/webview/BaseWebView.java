/*
 * Configures an X5 web view to host pages that talk to native code. Every constructor runs init,
 * which applies the page settings, installs the app's view and chrome clients and adds a hidden
 * horizontal progress bar as a child view. Native results reach the page through loadJs and
 * loadJavascript, which escape string arguments with getJsTransfer and call page functions. inject
 * exposes a native object to page scripts. An optional pull-to-refresh container reloads the
 * client's current URL, and registered scroll listeners hear about every scroll and about reaching
 * the top or bottom.
 */
package com.tencent.base.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.tencent.base.R;
import com.tencent.base.activity.BaseActivity;
import com.tencent.base.listener.ScrollListener;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.view.PullToRefreshLayout;
import com.tencent.base.x5.IEmbeddedWidgetClientFactoryPoxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

import java.util.ArrayList;
import java.util.List;

public class BaseWebView extends WebView {

    public String value = "";
    public String from = "";
    private PullToRefreshLayout refreshView;
    private AppWebViewClient appWebViewClient;
    private AppWebChromeClient appWebChromeClient;
    public ProgressBar progressbar;
    public static String callback;
    /**
     * Scroll listeners in registration order; setScrollListener keeps nulls and duplicates out, so
     * each listener is called once per scroll.
     */
    private List<ScrollListener> listenerList = new ArrayList<>();


    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so the same settings, clients and progress bar apply however
     * the view is created.
     */
    private void init() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The extension can be null, so it is checked before use; the vertical track drawable is
        // only cleared when it exists.
        if (getX5WebViewExtension() != null) {
            getX5WebViewExtension().setVerticalTrackDrawable(null);
        }
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);  //支持js交互
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
        webSettings.setMediaPlaybackRequiresUserGesture(true); //设置音视频是否需要用户操作才可以播放
        webSettings.setUseWideViewPort(true);//调整图片至适合webView的大小
        webSettings.setLoadWithOverviewMode(true);//和setUseWideViewPort(boolean)一起使用,网页自适应屏幕
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " WEDAAPP");//添加用户代理标识
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//支持缩放按钮
        webSettings.setDisplayZoomControls(false);//是否显示缩放按钮
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAppCacheEnabled(true);//有缓网页缓存机制
        webSettings.setCacheMode(-1);//默认缓存模式
        webSettings.setLoadsImagesAutomatically(true);//支持网页自动加载图片
        webSettings.setAllowFileAccess(true);//允许WebView访问文件数据
        webSettings.setAllowContentAccess(true);//允许访问content数据
        webSettings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过js打开新窗口
        webSettings.setSaveFormData(true);//设置保存表单数据
        webSettings.setSupportMultipleWindows(true);//允许页面弹窗
        webSettings.setDomStorageEnabled(true);//开启DOM storage（网页本地缓存)
        webSettings.setDatabaseEnabled(true);//开启database storage（网页本地缓存）
        webSettings.setAllowFileAccessFromFileURLs(false);//不允许file下的网页通过JS访问文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);//启动硬件加速
        // Both clients are kept in fields so the getters and the refresh listener can reach them.
        // The chrome client cast requires the context to be a BaseActivity; any other context
        // throws ClassCastException during construction.
        setWebViewClient(appWebViewClient = new AppWebViewClient(getContext()));
        setWebChromeClient(appWebChromeClient = new AppWebChromeClient((BaseActivity) getContext(), this));
        WebView.setWebContentsDebuggingEnabled(LogUtils.isIsDebug());
        // The check is strictly greater than 21, so mixed content is blocked only from API 22
        // upward.
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setBlockNetworkImage(false);// 设置网站图片显示

        //初始化进度条
        progressbar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets progress values be percentages directly; the bar is 2.8 dp tall
        // converted to pixels, spans the width and starts hidden.
        progressbar.setMax(100);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_horizon_progress);
        progressbar.setProgressDrawable(drawable);
        int dp2px = UIUtils.dp2px(getContext(), 2.8f);
        progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px));
        addView(progressbar);
        progressbar.setVisibility(GONE);
    }

    /**
     * Returns after logging when there is no X5 extension. Otherwise it writes the flag value 1
     * into the tbs_public_settings preferences, which apply saves in the background, and then
     * registers the widget factory under the factory's own tag.
     */
    private void initX5View() {
        IX5WebViewExtension iX5WebViewExtension = getX5WebViewExtension();
        if (iX5WebViewExtension == null) {
            LogUtils.d("X5内核加载失败-同层渲染无法加载");
            return;
        }
        SharedPreferences.Editor editor = getContext().getSharedPreferences("tbs_public_settings",0).edit();
        editor.putInt("MTT_CORE_EMBEDDED_WIDGET_ENABLE", 1);
        editor.apply();
        iX5WebViewExtension.registerEmbeddedWidget(IEmbeddedWidgetClientFactoryPoxy.getTag(),new IEmbeddedWidgetClientFactoryPoxy(getContext()));
    }

    public AppWebViewClient getAppWebViewClient() {
        return appWebViewClient;
    }

    public AppWebChromeClient getAppWebChromeClient() {
        return appWebChromeClient;
    }


    /**
     * Page scripts reach the public interface methods of o through the global name __weappsNative.
     */
    public void inject(Object o) {
        addJavascriptInterface(o, "__weappsNative");
    }

    /**
     * 异步启动入口方法回调
     */
    public void loadJavascript(String callback, String error, String data) {
        // An empty callback name means nothing is sent. The page function receives error, data and
        // callback in that order. Posting lets this be called from any thread while the
        // javascript: URL loads on the UI thread.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        LogUtils.d(callback);
        LogUtils.d(error);
        LogUtils.d(data);
        post(() -> loadUrl("javascript:__navtiveAsyncCallback('" + getJsTransfer(error) + "','" + getJsTransfer(data) + "','" + getJsTransfer(callback) + "')"));
    }

    public void loadJs(String function) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        LogUtils.d(function);
        // Unlike the other overloads this is not posted, so the caller must already be on the UI
        // thread; the function is called with no arguments.
        evaluateJavascript("javascript:" + function + "()", null);
    }

    public void loadJs(String callback, String error, String data) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        LogUtils.d(callback);
        LogUtils.d(error);
        LogUtils.d(data);
        // For callbacks with the prefix xxx_, a toast appears 500 ms later. If error is the
        // literal string "null", it shows the data cut to 500 characters; an 800-character result
        // shows its first 500. Otherwise it shows the error text.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback.startsWith("xxx_")) {
                    if ("null".equals(error)) {
                        UIUtils.showToast(getContext(), data.length() > 500 ? data.substring(0, 500) : data);
                    } else {
                        UIUtils.showToast(getContext(), error);
                    }
                }
            }
        }, 500);
        //必须运行在UI线程
        post(() -> evaluateJavascript("javascript:__navtiveAsyncCallback('" + getJsTransfer(error) + "','" + getJsTransfer(data) + "','" + getJsTransfer(callback) + "')", null));
    }

    public void loadJs(String function, String value) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        LogUtils.d(function);
        LogUtils.d(value);
        post(new Runnable() {
            @Override
            public void run() {
                // Only value is escaped; the function name goes into the script unchanged, so it
                // must already be a valid expression.
                evaluateJavascript("javascript:"+function+"('" + getJsTransfer(value) + "')", null);
            }
        });
    }

    /**
     * 转义，否则提交的时候JSOn文件中也会有转义字符，会解析出错
     */
    private String getJsTransfer(String data) {
        // Backslashes are escaped first. With that order, a'b becomes a\'b. If the quote were
        // escaped first, its new backslash would then be doubled to a\\'b, which closes the
        // single-quoted literal early. Line breaks become \n and \r so the literal stays on one
        // line.
        return data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * @param url      加载路径
     * @param haveBack 是否有返回键（标题栏）
     */
    public void loadUrl(String url, boolean haveBack) {
        // Without a back key the view is pushed down by the title bar height. This cast requires
        // the parent to give FrameLayout layout params.
        if (!haveBack) {
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
            int dimension1 = UIUtils.getDimension(getContext(), R.dimen.title_bar_total);
            params.topMargin = dimension1;
            this.setLayoutParams(params);
        }
        loadUrl(url);
    }


    public PullToRefreshLayout getRefreshView() {
        return refreshView;
    }

    public void setRefreshView(PullToRefreshLayout refreshView) {
        this.refreshView = refreshView;
        // The container's own refresh switch is turned off here; only the boundary decider and
        // listener below are set.
        this.refreshView.setEnableRefresh(false);
        this.refreshView.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {// 决定内容视图是否可以下拉刷新，返回true则可以
                IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();
                if (x5WebViewExtension == null) {
                    return false;
                }
                // Pulling is allowed only with an X5 extension present and the page scrolled to
                // its top.
                return getScrollY() <= 0;
            }

            @Override
            public boolean canLoadMore(View content) { // 决定内容视图是否可以上拉加载，返回true则可以
                return false;
            }
        });
        this.refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh reloads whatever URL the view client reports as current rather than the
                // first URL loaded.
                loadUrl(appWebViewClient.getCurrentUrl());
            }
        });
    }

    public void setScrollListener(ScrollListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener scrollListener : listenerList
        ) {
            if (scrollListener != null) {
                scrollListener.onChanged(l, t, oldl, oldt);
                // The bottom is the scaled content height within 1 px of the visible bottom edge.
                // For example, content height 1000 at scale 2 gives 2000; view height 800 plus
                // scrollY 1200 gives 2000, so bottom fires. Because top is an else branch, a page
                // exactly one screen tall reports bottom and never top.
                if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
                    //已经处于底端
                    scrollListener.bottom();
                } else if (getScrollY() == 0) {
                    //已经处于顶端
                    scrollListener.top();
                }
            }
        }

    }


}
