/*
 * Drives the native title bar and bottom tab bar of a web page screen from a per-page config whose
 * keys are the hash fragments of page URLs. The constructor wires the title bar's click listener
 * and the web client's loading listener, adds a hidden tab bar to the root view and takes the
 * parsed config from the WeDa config. When the first WeDa page finishes loading, its hash is
 * stored as originHash and that page's title bar settings are applied. Later navigation events
 * from JavaScript pass left and right page keys plus a stack length; these are looked up in the
 * config map and handed to TitleBarRouter with a transition object. currentStackLength, updated by
 * those events, decides whether back pops a page inside the web view or is left to the caller.
 */
package com.tencent.core.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.base.listener.WebViewLoadingListener;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.base.wxstyle.WXClickListener;
import com.tencent.base.wxstyle.WXTabLayout;
import com.tencent.base.wxstyle.WXTitleBarLayout;
import com.tencent.base.wxstyle.tab.TabBean;
import com.tencent.base.wxstyle.tab.TitlebarBean;
import com.tencent.core.R;
import com.tencent.core.activity.H5Activity;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.bean.ConfigPageBean;
import com.tencent.core.bean.jsbean.JsRouterBean;
import com.tencent.core.jsapi.JsConfigParse;
import com.tencent.core.router.NavBarAnimation;
import com.tencent.core.router.NavBarBack;
import com.tencent.core.router.Navigate;
import com.tencent.core.router.NavigateBackAnim;
import com.tencent.core.router.TitleBarRouter;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.weda.WeDaConfig;

import java.util.Map;

public class ConfigViewAdapter {

    /**
     * Parsed page config, where getConfigMap maps a page hash to its ConfigPageBean; it stays null
     * when the constructor gets a null config, and changeNavBar, navBarAnimation, setTheme and the
     * load listener return early while it is null.
     */
    public JsConfigParse data;

    private WeDaConfig weDaConfig;
    private WXTitleBarLayout titleStyle;
    private WebViewActivity activity;
    private BaseWebView webView;

    private final ImageView ivBack;
    private final TextView tvTitle;
    private final TextView tvTitle2;
    private final WXTabLayout tabLayout;
    private TitleBarRouter router;
    private NavigateBackAnim navBarBackEvent;
    private NavBarAnimation navBarAnimationEvent;

    /**
     * Hash of the first WeDa page that loaded, empty until then; once set, the load listener no
     * longer applies config, and setTheme compares page paths against it to tell the start page
     * from the others.
     */
    private String originHash = "";
    // 当前页面栈深度
    private int currentStackLength = 1;

    /**
     * The root view must contain R.id.wx_title_layout and must be a ViewGroup, because the tab bar
     * is added to it through a cast.
     */
    public ConfigViewAdapter(
            WebViewActivity activity, View rootView,
            BaseWebView webView, WeDaConfig config) {
        this.activity = activity;
        this.webView = webView;
        this.weDaConfig = config;
        this.titleStyle = rootView.findViewById(R.id.wx_title_layout);
        this.ivBack = titleStyle.getIvBack();
        this.tvTitle = titleStyle.getTvTitle();
        this.tvTitle2 = titleStyle.getTvTitle2();
        this.router = new TitleBarRouter(titleStyle, tvTitle, tvTitle2, ivBack, titleStyle.getLlLeft());
        this.titleStyle.setWXClickListener(wxClickListener);
        // The bottom tab bar, shown once the config gives it tabs
        this.tabLayout = new WXTabLayout(activity);
        this.tabLayout.setVisibility(View.GONE);
        ((ViewGroup) rootView).addView(tabLayout);
        // From here on, load events of this web view fill in titles and the back icon through the
        // listener below.
        this.webView.getAppWebViewClient().setOnWebViewLoadingListener(webViewLoadingListener);
        if (config != null) {
            this.data = config.getConfigParse();
        }

        // The back icon starts hidden; the load listener and the navigation events show it again
        // when there is somewhere to go back to.
        hideHomeButton();
    }

    private WebViewLoadingListener webViewLoadingListener = new WebViewLoadingListener() {
        @Override
        public void onWebViewFinish(String url) {
            // For WeDa pages only the first finished load whose URL starts with the configured
            // index sets originHash and applies that page's title bar; later loads return at once
            // because originHash is no longer empty.
            if (activity.isLoadWeDa() && weDaConfig != null) {
                if (!TextUtils.isEmpty(originHash)) {
                    return;
                }
                String index = weDaConfig.getIndex();
                if (TextUtils.isEmpty(index)) {
                    return;
                }
                // Example: with index "…/index.html", a finished URL "…/index.html#pageA" splits
                // on "#" into two parts, so "pageA" becomes originHash and is looked up in the
                // config map; a URL without "#" leaves originHash empty and the next load tries
                // again.
                if (url.startsWith(index)) {
                    String[] split = url.split("#");
                    if (split.length > 1) {
                        originHash = split[1];
                        if (data == null) {
                            return;
                        }
                        ConfigPageBean configPageBean = data.getConfigMap().get(originHash);
                        if (configPageBean != null && configPageBean.titlebarBean != null) {
                            refreshTitleBar(configPageBean.titlebarBean);
                        }
                    }
                }
            } else {
                // Non-WeDa pages get the document title only while the bar's title is empty, and
                // always show the back icon so the user can leave.
                if (TextUtils.isEmpty(titleStyle.getTvTitle().getText())) {
                    titleStyle.setTitle(webView.getTitle());
                }
                titleStyle.isShowBackIcon(true);
            }
        }

        @Override
        public void onWebViewStart(String url) {
            if (TextUtils.isEmpty(titleStyle.getTvTitle().getText())) {
                titleStyle.setTitle(webView.getTitle());
            }
        }
    };

    /**
     * 更新标题栏
     */
    private void refreshTitleBar(TitlebarBean titlebarBean) {
        // The "custom" style hides the whole bar and any other value shows it; navigationStyle is
        // read without a null check, so the bean must carry one.
        if (titlebarBean.navigationStyle.equals("custom")) {
            titleStyle.isShowTitleBarView(false);
        } else {
            titleStyle.isShowTitleBarView(true);
        }
        titleStyle.setTitle(titlebarBean.navigationBarTitleText);

        // "black" and "white" pick a theme through setTheme with the page path, so the start page,
        // tab pages and other pages can get different variants; any other text style leaves the
        // theme unchanged.
        if (!TextUtils.isEmpty(titlebarBean.navigationBarTextStyle)) {
            if (titlebarBean.navigationBarTextStyle.equals("black")) {
                setTheme(ConfigViewAdapter.BLACK, titlebarBean.pagePath);
            } else if (titlebarBean.navigationBarTextStyle.equals("white")) {
                setTheme(ConfigViewAdapter.WHITE, titlebarBean.pagePath);
            }
        }
        if (TextUtils.isEmpty(titlebarBean.navigationBarTextStyle)) {

        }
        // Colors are applied only when StringUtils.isColor accepts the string; otherwise the
        // current bar and page backgrounds stay.
        if (StringUtils.isColor(titlebarBean.navigationBarBackgroundColor)) {
            titleStyle.setBackgroundBarColor(titlebarBean.navigationBarBackgroundColor);
        }
        if (webView != null && StringUtils.isColor(titlebarBean.backgroundColor)) {
            webView.setBackgroundColor(StringUtils.parseColor(titlebarBean.backgroundColor));
        }
    }

    /**
     * Only id 1, the back button, is handled; other ids are ignored.
     */
    private WXClickListener wxClickListener = new WXClickListener() {
        @Override
        public void onClick(int id) {
            if (id == 1) {    // 点击返回按钮
                if (activity.isLoadWeDa()) {
                    if (weDaConfig == null) {
                        return;
                    }
                    String urlHash = data.getUrlHash(activity.getWebUrl());
                    // A WeDa URL whose hash has no config entry closes the screen when it is an
                    // H5Activity; every other WeDa case goes through backLast.
                    if (!TextUtils.isEmpty(urlHash) && data.getConfigMap().get(urlHash) == null) {
                        if (activity instanceof H5Activity) {
                            activity.finish();
                            return;
                        }
                    }
                    // The result is ignored, so at stack depth 1 a back click on a WeDa page does
                    // nothing.
                    backLast();
                } else {
                    activity.finish();
                }
            }
        }
    };

    /**
     * 返回上一个页面
     */
    public boolean backLast() {
        // Above depth 1 it calls the page's "__navigateTo" function with "back" and drops the top
        // URL from the web client's record, returning true; at depth 1 it does nothing and returns
        // false, so the caller can leave the screen instead. Example: depth 3 gives true, depth 1
        // gives false.
        if (this.currentStackLength > 1) {
            this.webView.loadJs("__navigateTo", "back");
            this.webView.getAppWebViewClient().removeTopUrl();
            return true;
        } else {
            return false;
        }
    }

    /**
     * These match navigationBarTextStyle values from the config and select the title bar theme.
     */
    public static final String BLACK = "black";
    public static final String WHITE = "white";

    public void isShowTabView(boolean isShow) {
        tabLayout.isShowTabView(isShow);
    }

    /**
     * Builds the tab bar of the config and selects its first tab; null or no tabs leave it hidden.
     */
    public void setTabData(TabBean bean) {
        if (bean != null && bean.tabList != null && !bean.tabList.isEmpty()) {
            tabLayout.setTabData(bean);
            tabLayout.isShowTabView(true);
            tabLayout.selectTab(0);
        }
    }

    /**
     * isTab becomes true only at stack depth 1, for a page other than originHash that
     * data.tabContain does not find; deeper pages always get false. Example: depth 1, url "pageB",
     * originHash "pageA", pageB not a tab gives true. At depth 1 a null config returns without
     * changing the theme, and any theme other than BLACK gives the white one.
     */
    public void setTheme(String theme, String url) {
        boolean isTab = false;
        if (this.currentStackLength == 1) {
            if (data == null) {
                return;
            }
            if (!url.equals(originHash)) {
                isTab = true;
                if (data.tabContain(url)) {
                    isTab = false;
                }
            }
        }
        if (theme.equals(BLACK)) {
            titleStyle.showBlackTheme(isTab);
        } else {
            titleStyle.showWhiteTheme(isTab);
        }
    }

    public void selectTab(int index) {
        tabLayout.selectTab(index);
    }

    public void updateTabDate(TabBean.TabListBean item, int index) {
        tabLayout.updateTabDate(item, index);
    }

    public void isShowTitleView(boolean isShow) {
        titleStyle.isShowTitleBarView(isShow);
    }

    public void updateTabStyle(TabBean bean) {
        tabLayout.updateTabStyle(bean);
    }

    public void setNavigationBarTitle(String title) {
        titleStyle.setTitle(title);
    }

    /**
     * Sets the bar background first, then the title color.
     */
    public void setNavigationColor(String foreground, String background) {
        titleStyle.setBackgroundBarColor(background);
        titleStyle.setTitleColor(foreground);
    }

    public void setNavigationBarColor(String backgroundColor) {
        titleStyle.setBackgroundBarColor(backgroundColor);
    }

    public void showNavigationBarLoading() {
        titleStyle.isShowNavigationBarLoading(true);
    }

    public void hideNavigationBarLoading() {
        titleStyle.isShowNavigationBarLoading(false);
    }

    public WXTitleBarLayout.RightIconRect getRightIconRect() {
        return titleStyle.getRightIconRect();
    }

    public int getBackgroundColor() {
        return titleStyle.getBackgroundColor();
    }

    public void showHomeButton() {
        titleStyle.isShowBackIcon(true);
    }

    public void hideHomeButton() {
        titleStyle.isShowBackIcon(false);
    }

    public void showRedPoint(int index, boolean isShow) {
        tabLayout.showRedPoint(index, isShow);
    }

    public void showRedText(int index, String text, boolean isShow) {
        tabLayout.showRedText(index, text, isShow);
    }

    /**
     * Same theme choice as the two-argument form, always with isTab false.
     */
    public void setTheme(String theme) {
        if (theme.equals(BLACK)) {
            titleStyle.showBlackTheme(false);
        } else {
            titleStyle.showWhiteTheme(false);
        }
    }

    /**
     * 更新导航栏
     *
     * @param data 页面跳转数据
     **/
    public void changeNavBar(@NonNull JsRouterBean.Data data) {
        // The depth is stored before the config check, so backLast sees the new depth even when no
        // config is loaded.
        currentStackLength = data.stackLength;
        if (this.data == null) {
            return;
        }
        Map<String, ConfigPageBean> configMap = this.data.getConfigMap();
        ConfigPageBean leftBean = configMap.get(data.left);
        ConfigPageBean rightBean = configMap.get(data.right);
        if (leftBean == null && rightBean == null) {
            LogUtils.d("配置文件未加载，请先初始化");
            return;
        } else if (leftBean == null) {
            ApplicationUtils.getMainHander().postDelayed(() -> {
                refreshTitleBar(rightBean.titlebarBean);
            }, 500);
            return;
        }

        TitlebarBean left = leftBean.titlebarBean;
        TitlebarBean right = rightBean == null ? null : rightBean.titlebarBean;

        if (left == null || right == null) {
            return;
        }

        // A "navigateBack" type uses the NavBarBack transition; any other type uses Navigate,
        // hiding a visible back icon at depth 1 and showing it at depth 2, while deeper levels
        // keep the icon as it is.
        if (!TextUtils.isEmpty(data.type) && data.type.equals("navigateBack")) {
            NavBarBack navBarBack = new NavBarBack();
            router.toRouter(navBarBack, left, right, currentStackLength);
        } else {
            Navigate navigate = new Navigate();
            if (currentStackLength == 1) {
                if (ivBack.getVisibility() == View.VISIBLE) {
                    titleStyle.isShowBackIcon(false);
                }
            } else if (currentStackLength == 2) {
                titleStyle.isShowBackIcon(true);
            }
            router.toRouter(navigate, left, right, currentStackLength);
        }
    }

    /**
     * 更新导航栏
     *
     * @param data 页面跳转数据
     **/
    public void navBarBackAnimation(@NonNull JsRouterBean.Data data) {
        LogUtils.d(data);
        // A stack length of 0 or below keeps the previous depth.
        if (data.stackLength >= 1) {
            currentStackLength = data.stackLength;
        }

        LogUtils.d(data.toString());

        // This reads the config from weDaConfig and returns early when none is loaded.
        if (weDaConfig == null) {
            return;
        }
        Map<String, ConfigPageBean> configMap = weDaConfig.getConfigParse().getConfigMap();
        ConfigPageBean leftBean = configMap.get(data.left);
        ConfigPageBean rightBean = configMap.get(data.right);
        if (leftBean == null || rightBean == null) {
            return;
        }
        TitlebarBean left = leftBean.titlebarBean;
        TitlebarBean right = rightBean.titlebarBean;

        // One NavigateBackAnim is created on first use and reused; setBack passes the current
        // event's back value to it before each run.
        if (navBarBackEvent == null) {
            navBarBackEvent = new NavigateBackAnim();
        }
        navBarBackEvent.setBack(data.back);

        // The pages are passed as right then left, the reverse of the order used by changeNavBar
        // and navBarAnimation.
        router.toRouter(navBarBackEvent, right, left, currentStackLength);

        // Drops the top URL from the web client's record after the back transition starts, as
        // backLast does.
        webView.getAppWebViewClient().removeTopUrl();
    }

    /**
     * 更新导航栏
     *
     * @param data 页面跳转数据
     **/
    public void navBarAnimation(@NonNull JsRouterBean.Data data) {
        // Unlike changeNavBar, a missing target page logs and stops even when the source page
        // exists, and the back icon is always shown before the transition.
        currentStackLength = data.stackLength;

        if (this.data == null) {
            return;
        }
        Map<String, ConfigPageBean> configMap = this.data.getConfigMap();
        ConfigPageBean leftBean = configMap.get(data.left);
        ConfigPageBean rightBean = configMap.get(data.right);
        if (rightBean == null) {
            LogUtils.d("配置文件异常，加载失败");
            return;
        } else if (leftBean == null) {
            ApplicationUtils.getMainHander().postDelayed(() -> {
                refreshTitleBar(rightBean.titlebarBean);
            }, 500);
            return;
        }

        TitlebarBean left = leftBean.titlebarBean;
        TitlebarBean right = rightBean.titlebarBean;

        if (left == null || right == null) {
            return;
        }
        // One NavBarAnimation is created on first use and reused for later events.
        if (navBarAnimationEvent == null) {
            navBarAnimationEvent = new NavBarAnimation();
        }

        titleStyle.isShowBackIcon(true);

        router.toRouter(navBarAnimationEvent, left, right, currentStackLength);
    }
}
