/*
 * Holds the page layout config parsed from the web page's JSON. One entry under /home comes from
 * the global tab bar and window settings. Each named page gets its own entry, which starts as a
 * clone of /home with the page's non-empty settings laid over it. setDefaultConfig stores the web
 * view and callback first because parseTabBar and parseTitleBar pass them to CheckedConfig to
 * report invalid fields. The map belongs to one process-wide instance, so entries persist until a
 * later call replaces them by key or onDestroy clears them.
 */
package com.tencent.core.jsapi;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.tencent.base.util.LogUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.base.wxstyle.tab.TabBean;
import com.tencent.base.wxstyle.tab.TitlebarBean;
import com.tencent.core.bean.ConfigPageBean;
import com.tencent.core.bean.jsbean.JsConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigPageManager implements LifecycleObserver {
    public static final String HOME_INDEX = "/home";
    /**
     * Holder idiom: the JVM creates the instance once, on first use of getInstance, during class
     * initialization.
     */
    public static class SingletonClassInstance {
        private static final ConfigPageManager instance = new ConfigPageManager();

        private SingletonClassInstance() {
        }
    }

    /**
     * Keys are HOME_INDEX and page paths. Callers get this same map object back, not a copy.
     */
    private Map<String, ConfigPageBean> configMap = new HashMap<>();
    private final CheckedConfig jsConfigChecked = new CheckedConfig();
    private BaseWebView webView;
    private String callback;

    private ConfigPageManager() {
    }

    public static ConfigPageManager getInstance() {
        return SingletonClassInstance.instance;
    }

    /**
     * If Gson cannot parse the JSON, only a log line is written and the map is returned unchanged.
     */
    public Map<String, ConfigPageBean> setDefaultConfig(String json, BaseWebView webView, String callback) {
        this.webView = webView;
        this.callback = callback;
        JsConfigBean config;
        try {
            config = new Gson().fromJson(json, JsConfigBean.class);
        } catch (Exception e) {
            LogUtils.e("setConfig-json格式化异常");
            return configMap;
        }
        if (config != null && config.data != null) {
            JsConfigBean.DataBean data = config.data;
            ConfigPageBean configPageBean = new ConfigPageBean();

            TabBean tabBean = parseTabBar(data);
            configPageBean.tabBean = tabBean;

            TitlebarBean titlebarBean = parseTitleBar(data);
            configPageBean.titlebarBean = titlebarBean;

            // /home must be stored before parsePage runs, because parsePage clones this entry for
            // every page.
            configMap.put(HOME_INDEX, configPageBean);

            // 处理独立的page配置
            parsePage(data);
        }

        return configMap;
    }

    /**
     * 独立配置Activity的页面不一定在底部tabBar内
     */
    private void parsePage(JsConfigBean.DataBean data) {
        List<JsConfigBean.DataBean.PagesBean> pages = data.pages;
        if (pages == null || pages.isEmpty()) {   // 没有独立页面的配置
            return;
        }

        for (JsConfigBean.DataBean.PagesBean page : pages) {
            String pagePath = page.pagePath;
            // A page without a path is skipped, since the path is its map key.
            if (TextUtils.isEmpty(pagePath)) {
                continue;
            }
            ConfigPageBean configPageBean = configMap.get(HOME_INDEX).clone();
            TitlebarBean titlebarBean = configPageBean.titlebarBean;

            // 独立页面 用页面属性覆盖全局窗口属性
            if (!TextUtils.isEmpty(page.backgroundColor)) {
                titlebarBean.backgroundColor = page.backgroundColor;
            }
            if (!TextUtils.isEmpty(page.navigationStyle)) {
                titlebarBean.navigationStyle = page.navigationStyle;
            }
            if (!TextUtils.isEmpty(page.pageOrientation)) {
                titlebarBean.pageOrientation = page.pageOrientation;
            }
            if (!TextUtils.isEmpty(page.backgroundColorTop)) {
                titlebarBean.backgroundColorTop = page.backgroundColorTop;
            }
            if (!TextUtils.isEmpty(page.backgroundTextStyle)) {
                titlebarBean.backgroundTextStyle = page.backgroundTextStyle;
            }
            if (!TextUtils.isEmpty(page.backgroundColorBottom)) {
                titlebarBean.backgroundColorBottom = page.backgroundColorBottom;
            }
            if (!TextUtils.isEmpty(page.navigationBarTextStyle)) {
                titlebarBean.navigationBarTextStyle = page.navigationBarTextStyle;
            }
            if (!TextUtils.isEmpty(page.backgroundColorBottom)) {
                titlebarBean.backgroundColorBottom = page.backgroundColorBottom;
            }
            if (!TextUtils.isEmpty(page.navigationBarTitleText)) {
                titlebarBean.navigationBarTitleText = page.navigationBarTitleText;
            }
            if (!TextUtils.isEmpty(page.navigationBarBackgroundColor)) {
                titlebarBean.navigationBarBackgroundColor = page.navigationBarBackgroundColor;
            }

            // For example, a page "/detail" that sets only navigationBarTitleText "Detail" keeps
            // /home's other title bar values and is stored under "/detail". A second page with the
            // same path replaces the first.
            titlebarBean.pagePath = pagePath;
            configPageBean.titlebarBean = titlebarBean;
            configMap.put(pagePath, configPageBean);
        }
    }

    /**
     * When validation fails, the default empty TabBean is returned and /home is still stored with
     * it.
     */
    private TabBean parseTabBar(JsConfigBean.DataBean data) {
        TabBean tabBean = new TabBean();
        boolean b = jsConfigChecked.checkTabBar(callback, webView, data.tabBar);
        if (!b) {
            return tabBean;
        }

        tabBean.backgroundColor = data.tabBar.backgroundColor;
        tabBean.selectedColor = data.tabBar.selectedColor;
        tabBean.color = data.tabBar.color;
        tabBean.borderStyle = data.tabBar.borderStyle;

        ArrayList<TabBean.TabListBean> tabList = new ArrayList<>();
        // checkTabBar has already rejected a null or empty list, so this loop runs at least once.
        for (JsConfigBean.DataBean.TabBarBean.ListBean list : data.tabBar.list) {
            TabBean.TabListBean tabListBean = new TabBean.TabListBean();
            tabListBean.pagePath = list.pagePath;
            tabListBean.text = list.text;
            tabListBean.iconPath = list.iconPath;
            tabListBean.selectedIconPath = list.selectedIconPath;

            tabList.add(tabListBean);
        }
        tabBean.tabList = tabList;
        return tabBean;
    }

    /**
     * Only these five window fields come from the global config. Settings such as navigationStyle
     * and pageOrientation are set only per page in parsePage.
     */
    private TitlebarBean parseTitleBar(JsConfigBean.DataBean data) {
        TitlebarBean titlebarBean = new TitlebarBean();
        boolean b = jsConfigChecked.checkWindow(callback, webView, data.window);
        if (!b) {
            return titlebarBean;
        }

        titlebarBean.navigationBarBackgroundColor = data.window.navigationBarBackgroundColor;
        titlebarBean.navigationBarTextStyle = data.window.navigationBarTextStyle;
        titlebarBean.navigationBarTitleText = data.window.navigationBarTitleText;
        titlebarBean.backgroundColor = data.window.backgroundColor;
        titlebarBean.backgroundTextStyle = data.window.backgroundTextStyle;
        return titlebarBean;
    }

    public Map<String, ConfigPageBean> getConfigMap() {
        return configMap;
    }

    /**
     * Clears the shared singleton's map, so later lookups find nothing until setDefaultConfig runs
     * again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        configMap.clear();
    }
}
