/*
 * Validates the tab bar and window parts of a page config sent from the web page. Empty fields are
 * accepted. The first bad field sends an error with code 4 and its field name to the callback, and
 * the check stops there, so only one error is ever reported.
 */
package com.tencent.core.jsapi;

import android.text.TextUtils;

import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.StringUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.core.bean.jsbean.JsConfigBean;

public class CheckedConfig {

    /**
     * A null tabBar returns false without any callback. Colors must pass StringUtils.isColor, and
     * borderStyle must be "black" or "white". The list must hold at least one entry even when
     * every other field is empty.
     */
    public boolean checkTabBar(String callback, BaseWebView webView, JsConfigBean.DataBean.TabBarBean tabBar) {
        if (null == tabBar) {
            return false;
        }

        if (!TextUtils.isEmpty(tabBar.color) && !StringUtils.isColor(tabBar.color)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(4, "color参数不合法"), "null");
            return false;
        }
        if (!TextUtils.isEmpty(tabBar.selectedColor) && !StringUtils.isColor(tabBar.selectedColor)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(4, "selectedColor参数不合法"), "null");
            return false;
        }

        if (!TextUtils.isEmpty(tabBar.backgroundColor) && !StringUtils.isColor(tabBar.backgroundColor)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(4, "backgroundColor参数不合法"), "null");
            return false;
        }

        if (!TextUtils.isEmpty(tabBar.borderStyle)) {
            boolean isBorderStyle = tabBar.borderStyle.equals("black") || tabBar.borderStyle.equals("white");
            if (!isBorderStyle) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(4, "borderStyle参数不合法"), "null");
                return false;
            }
        }

        if (tabBar.list == null || tabBar.list.isEmpty()) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(4, "list内容为空无法显示tabbar"), "null");
            return false;
        }

        return true;
    }


    /**
     * Unlike checkTabBar, no field here is required, so a window with every field empty passes.
     * navigationBarTextStyle takes "black" or "white", and backgroundTextStyle takes "dark" or
     * "light".
     */
    public boolean checkWindow(String callback, BaseWebView webView, JsConfigBean.DataBean.WindowBean window) {
        if (null == window) {
            return false;
        }
        if (!TextUtils.isEmpty(window.navigationBarBackgroundColor) && !StringUtils.isColor(window.navigationBarBackgroundColor)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(4, "navigationBarBackgroundColor参数不合法"), "null");
            return false;
        }
        if (!TextUtils.isEmpty(window.navigationBarTextStyle)) {
            boolean navigationBarTextStyle = window.navigationBarTextStyle.equals("black") || window.navigationBarTextStyle.equals("white");
            if (!navigationBarTextStyle) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(4, "navigationBarTextStyle参数不合法"), "null");
                return false;
            }

        }
        if (!TextUtils.isEmpty(window.backgroundColor) && !StringUtils.isColor(window.backgroundColor)) {
            webView.loadJs(callback, BaseApiManager.getErrorJson(4, "backgroundColor参数不合法"), "null");
            return false;
        }
        if (!TextUtils.isEmpty(window.backgroundTextStyle)) {
            boolean style = window.backgroundTextStyle.equals("dark") || window.backgroundTextStyle.equals("light");
            if (!style) {
                webView.loadJs(callback, BaseApiManager.getErrorJson(4, "backgroundTextStyle参数不合法"), "null");
                return false;
            }
        }
        return true;
    }
}
