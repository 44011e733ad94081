/*
 * Exposes native UI operations to page scripts through JavaScript-interface methods: dialogs,
 * toasts, navigation bar, tab bar, scrolling and delayed script execution. Each entry point takes
 * a JSON string and does nothing unless JsApiManager.checkedJson accepts it. Most then parse it
 * with gson, validate fields and answer through webView.loadJs(callback, error, result), with
 * "null" as the error and {"success":true} as the result on success, or the reverse on failure.
 * Activity-specific changes go through the WeDaActivity config view adapter and are skipped for
 * other activities. The loading and toast dialogs are kept in fields so later show, hide and
 * onDestroy calls reach the same instance.
 */
package com.tencent.core.jsapi.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.js.BaseApiManager;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.webview.BaseWebView;
import com.tencent.base.wxstyle.tab.TabBean;
import com.tencent.core.base.WeDaActivity;
import com.tencent.core.bean.jsbean.JsDialogBean;
import com.tencent.core.bean.jsbean.JsDialogBottomBean;
import com.tencent.core.bean.jsbean.JsLoadingBean;
import com.tencent.core.bean.jsbean.JsNextTickBean;
import com.tencent.core.bean.jsbean.JsRefreshTextStyleBean;
import com.tencent.core.bean.jsbean.JsRefreshbgColorBean;
import com.tencent.core.bean.jsbean.JsScorllToBean;
import com.tencent.core.bean.jsbean.JsSetTabBarItemBean;
import com.tencent.core.bean.jsbean.JsSetTabBarStyleBean;
import com.tencent.core.bean.jsbean.JsTabBarPointBean;
import com.tencent.core.bean.jsbean.JsTitleBarBean;
import com.tencent.core.bean.jsbean.JsTitleBarTitleBean;
import com.tencent.core.bean.jsbean.JsToastBean;
import com.tencent.core.jsapi.JsApiManager;
import com.tencent.core.util.ApplicationUtils;
import com.tencent.core.view.dialog.jsdialog.HandleDialog;
import com.tencent.core.view.dialog.jsdialog.JsBottomDialog;
import com.tencent.core.view.dialog.jsdialog.LoadingDialog;
import com.tencent.core.view.dialog.jsdialog.ToastDialog;

import java.io.UnsupportedEncodingException;

public class UiApi extends RouterApi {

    /**
     * Created lazily by showLoading and reused on later calls; hideLoading and onDestroy dismiss
     * this same instance.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created lazily by showToast and reused, so hideToast and onDestroy act on the toast last
     * shown.
     */
    private ToastDialog toastDialog;

    /**
     * Passes both arguments to RouterApi, which supplies the activity, webView, handler and gson
     * fields used below.
     */
    public UiApi(BaseActivity activity, BaseWebView mWebView) {
        super(activity, mWebView);
    }

    /**
     * 隐藏返回首页按钮
     */
    @JavascriptInterface
    public void hideHomeButton(String dataStr) {
        // Invalid JSON is ignored silently, so the page gets no callback at all in that case.
        if (JsApiManager.checkedJson(dataStr)) {
            final String callback = BaseApiManager.getCallback(dataStr);
            if (activity instanceof WeDaActivity) {
                final WeDaActivity weActivity = (WeDaActivity) activity;
                // The adapter call is posted rather than made inline, so it runs after this method
                // returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        weActivity.getConfigViewAdapter().hideHomeButton();
                    }
                });
            }
            // Success is reported at once, before the posted runnable has run, and also when the
            // activity is not a WeDaActivity and nothing is hidden.
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 隐藏 loading 提示框
     */
    @JavascriptInterface
    public void hideLoading(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            // Dismisses only a dialog that is currently showing; the instance stays in the field
            // for reuse by showLoading.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                LoadingDialog dialog = loadingDialog;
                dialog.dismiss();
            }
            String callback = BaseApiManager.getCallback(dataStr);
            // Success is reported even when there was no loading dialog to hide.
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 在当前页面隐藏导航条加载动画。
     */
    @JavascriptInterface
    public void hideNavigationBarLoading(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            String callback = BaseApiManager.getCallback(dataStr);
            if (activity instanceof WeDaActivity) {
                final WeDaActivity weActivity = (WeDaActivity) activity;
                // Posted like hideHomeButton, so the success callback below can reach the page
                // before the animation is actually hidden.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        weActivity.getConfigViewAdapter().hideNavigationBarLoading();
                    }
                });
            }
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 隐藏 tabBar
     */
    @JavascriptInterface
    public void hideTabBar(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            final String callback = BaseApiManager.getCallback(dataStr);
            if (activity instanceof WeDaActivity) {
                final WeDaActivity weActivity = (WeDaActivity) activity;
                // Uses the application main handler, and the callback is sent inside the runnable,
                // so success reaches the page only after the tab view is hidden. When the activity
                // is not a WeDaActivity, no callback is sent at all.
                ApplicationUtils.getMainHander().post(new Runnable() {
                    @Override
                    public void run() {
                        weActivity.getConfigViewAdapter().isShowTabView(false);
                        webView.loadJs(callback, "null", "{\"success\":true}");
                    }
                });
            }

        }
    }

    /**
     * 隐藏 tabBar 某一项的右上角的红点
     */
    @JavascriptInterface
    public void hideTabBarRedDot(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            JsTabBarPointBean showRedDot = gson.fromJson(dataStr, JsTabBarPointBean.class);
            // A missing data object is reported as a missing index with error code 2.
            if (showRedDot.data == null) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(2, "index不能为空"), "null");
                return;
            }
            // Any negative parse result is reported as a non-number index with code 4, so index 0
            // and upward pass.
            if (StringUtils.getInteger(showRedDot.data.index) < 0) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(4, "index需要为number类型"), "null");
                return;
            }

            // Unlike hideHomeButton, this adapter call is made directly on the calling thread
            // rather than posted to a handler.
            if (activity instanceof WeDaActivity) {
                ((WeDaActivity) activity).getConfigViewAdapter().showRedPoint(StringUtils.getInteger(showRedDot.data.index), false);
            }
            webView.loadJs(showRedDot.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 隐藏消息提示框
     */
    @JavascriptInterface
    public void hideToast(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            // Also requires a non-null activity, which hideLoading does not check.
            if (toastDialog != null && toastDialog.isShowing() && activity != null) {
                ToastDialog dialog = toastDialog;
                dialog.dismiss();
            }
            String callback = BaseApiManager.getCallback(dataStr);
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 延时后在 webview 中执行 data.callback 脚本
     */
    @JavascriptInterface
    public void nextTick(String dataStr) {
        // Runs data.callback as a script in the webView after an optional delay given in
        // data.time.
        if (JsApiManager.checkedJson(dataStr)) {
            //默认延时时间
            int time = 0;
            JsNextTickBean nextTickBean = gson.fromJson(dataStr, JsNextTickBean.class);
            // The script to run is required; without it, error 2 goes to the outer callback.
            if (nextTickBean.data == null || TextUtils.isEmpty(nextTickBean.data.callback)) {
                webView.loadJs(nextTickBean.callback, BaseApiManager.getErrorJson(2, "data-callback参数为空"), "null");
                return;
            }

            if (!TextUtils.isEmpty(nextTickBean.data.time)) {
                time = StringUtils.getInteger(nextTickBean.data.time);
                // The code treats -1 from getInteger as a failed parse. For example time "300"
                // gives a 300 ms delay, while a value yielding -1 returns error 5 and nothing is
                // scheduled.
                if (time == -1) {
                    webView.loadJs(nextTickBean.callback, BaseApiManager.getErrorJson(5, "time参数需要为number类型"), "null");
                    return;
                }
            }
            // The outer success callback below is sent immediately, so the page learns the tick
            // was scheduled before the delayed script runs.
            ApplicationUtils.getMainHander().postDelayed(() -> webView.loadJs(nextTickBean.data.callback), time);
            webView.loadJs(nextTickBean.callback, "null", "{\"success\":true}");
        }
    }

    @Override
    public void onDestroy() {
        // The superclass teardown runs first, then both cached dialogs are dismissed whether or
        // not they are showing.
        super.onDestroy();
        if (loadingDialog != null && activity != null) {
            loadingDialog.dismiss();
        }
        if (toastDialog != null && activity != null) {
            toastDialog.dismiss();
        }
    }

    /**
     * 将页面滚动到目标位置。
     */
    @JavascriptInterface
    public void pageScrollTo(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            JsScorllToBean scorllToBean = gson.fromJson(dataStr, JsScorllToBean.class);
            // A missing data object maps to -1, the same value the code treats as an unparsable
            // scrollTop, so both produce error 5.
            int scrollTop = scorllToBean.data == null ? -1 : StringUtils.getInteger(scorllToBean.data.scrollTop);
            // Only -1 is rejected here; any other value, including other negatives, is passed to
            // scrollTo.
            if (scrollTop != -1) {
                // Scrolls through the X5 extension when the webView provides one, otherwise
                // through the view itself; the horizontal position is always 0.
                if (webView.getX5WebViewExtension() != null) {
                    webView.getX5WebViewExtension().scrollTo(0, scrollTop);
                } else {
                    webView.scrollTo(0, scrollTop);
                }
                webView.loadJs(scorllToBean.callback, "null", "{\"success\":true}");
            } else {
                webView.loadJs(scorllToBean.callback, BaseApiManager.getErrorJson(5, "scrollTop参数需要为number类型"), "null");
            }
        }
    }

    /**
     * 移除 tabBar 某一项右上角的文本
     */
    @JavascriptInterface
    public void removeTabBarBadge(String dataStr) {
        // Validation matches hideTabBarRedDot: missing data gives code 2 and a negative index
        // gives code 4.
        if (JsApiManager.checkedJson(dataStr)) {
            JsTabBarPointBean showRedDot = gson.fromJson(dataStr, JsTabBarPointBean.class);
            if (showRedDot.data == null) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(2, "index不能为空"), "null");
                return;
            }
            if (StringUtils.getInteger(showRedDot.data.index) < 0) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(4, "index需要为number类型"), "null");
                return;
            }
            // The badge is cleared by showing empty text with the visibility flag false.
            if (activity instanceof WeDaActivity) {
                ((WeDaActivity) activity).getConfigViewAdapter().showRedText(StringUtils.getInteger(showRedDot.data.index), "", false);
            }
            webView.loadJs(showRedDot.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 设置窗口背景色；不合法时回调错误
     */
    @JavascriptInterface
    public void setBackgroundColor(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            JsRefreshbgColorBean backgroundColorBean = gson.fromJson(dataStr, JsRefreshbgColorBean.class);
            // A missing or empty backgroundColor skips the colour change but still reports
            // success.
            if (backgroundColorBean.data != null
                    && !TextUtils.isEmpty(backgroundColorBean.data.backgroundColor)) {
                // Only values accepted by StringUtils.isColor reach parseColor; others return
                // error 4 and leave the background unchanged.
                if (!StringUtils.isColor(backgroundColorBean.data.backgroundColor)) {
                    webView.loadJs(backgroundColorBean.callback, BaseApiManager.getErrorJson(4, "backgroundColor不合法"), "null");
                    return;
                }
                webView.setBackgroundColor(StringUtils.parseColor(backgroundColorBean.data.backgroundColor));
            }
            webView.loadJs(backgroundColorBean.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 设置下拉 loading 样式；不合法时回调错误
     */
    @JavascriptInterface
    public void setBackgroundTextStyle(String dataStr) {
        // Only validates the value: textStyle must be exactly "dark" or "light", case-sensitive.
        // No view is changed in this method before success is reported.
        if (JsApiManager.checkedJson(dataStr)) {
            JsRefreshTextStyleBean textStyleBean = gson.fromJson(dataStr, JsRefreshTextStyleBean.class);
            // A missing data object or empty textStyle is reported as error 2.
            if (textStyleBean.data != null && !TextUtils.isEmpty(textStyleBean.data.textStyle)) {
                if (!textStyleBean.data.textStyle.equals("dark") && !textStyleBean.data.textStyle.equals("light")) {
                    webView.loadJs(textStyleBean.callback, BaseApiManager.getErrorJson(4, "frontColor参数不符合文档要求"), "null");
                    return;
                }
            } else {
                webView.loadJs(textStyleBean.callback, BaseApiManager.getErrorJson(2, "textStyle不能为空"), "null");
                return;
            }
            webView.loadJs(textStyleBean.callback, "null", "{\"success\":true}");
        }

    }

    /**
     * 设置页面导航条颜色
     */
    @JavascriptInterface
    public void setNavigationBarColor(String dataStr) {
        LogUtils.d("setNavigationBarColor-----");
        if (JsApiManager.checkedJson(dataStr)) {
            final JsTitleBarBean bean = gson.fromJson(dataStr, JsTitleBarBean.class);

            // Checks run in a fixed order and stop at the first failure: data, frontColor present,
            // backgroundColor present, frontColor allowed, backgroundColor valid.
            if (bean.data == null) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "参数不能为空"), "null");
                return;
            }
            if (TextUtils.isEmpty(bean.data.frontColor)) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "frontColor不能为空"), "null");
                return;
            }
            if (TextUtils.isEmpty(bean.data.backgroundColor)) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "backgroundColor不能为空"), "null");
                return;
            }
            // The comparison is exact and case-sensitive, so only lowercase "#ffffff" and
            // "#000000" are accepted; "#FFFFFF" returns error 4.
            if (!bean.data.frontColor.equals("#ffffff") && !bean.data.frontColor.equals("#000000")) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(4, "frontColor参数不符合文档要求"), "null");
                return;
            }
            if (!StringUtils.isColor(bean.data.backgroundColor)) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(4, "backgroundColor不合法"), "null");
                return;
            }
            if (activity instanceof WeDaActivity) {
                final WeDaActivity weActivity = (WeDaActivity) activity;
                // Posted to the handler, so the success callback below can be sent before the
                // colours are applied.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        weActivity.getConfigViewAdapter().setNavigationColor(bean.data.frontColor, bean.data.backgroundColor);
                    }
                });
            }
            webView.loadJs(bean.callback, "null", "{\"success\":true}");

        }
    }

    /**
     * 动态设置当前页面的标题
     */
    @JavascriptInterface
    public void setNavigationBarTitle(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            final JsTitleBarTitleBean bean = gson.fromJson(dataStr, JsTitleBarTitleBean.class);
            // A missing data object and an empty title both produce the same error 2 message.
            if (bean == null || bean.data == null || TextUtils.isEmpty(bean.data.title)) {
                webView.loadJs(bean.callback, BaseApiManager.getErrorJson(2, "title不能为空"), "null");
                return;
            }
            if (activity instanceof WeDaActivity) {
                final WeDaActivity weActivity = (WeDaActivity) activity;
                // The title update is posted, while success is reported right away, as in the
                // other navigation bar methods.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        weActivity.getConfigViewAdapter().setNavigationBarTitle(bean.data.title);
                    }
                });
            }
            webView.loadJs(bean.callback, "null", "{\"success\":true}");
        }

    }

    /**
     * 为 tabBar 某一项的右上角添加文本
     */
    @JavascriptInterface
    public void setTabBarBadge(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            // Index validation matches the red-dot methods; text is checked only after a valid
            // index.
            JsSetTabBarItemBean showRedDot = gson.fromJson(dataStr, JsSetTabBarItemBean.class);
            if (showRedDot.data == null) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(2, "index不能为空"), "null");
                return;
            }
            if (StringUtils.getInteger(showRedDot.data.index) < 0) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(4, "index需要为number类型"), "null");
                return;
            }
            if (TextUtils.isEmpty(showRedDot.data.text)) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(2, "text不能为空"), "null");
                return;
            }
            // Text longer than four characters is measured in GBK bytes and, if over four bytes,
            // replaced by a single ellipsis. For example "12345" is 5 characters and 5 bytes, so
            // the badge shows "…". Text of four characters or fewer is kept unchanged.
            if (showRedDot.data.text.length() > 4) {
                try {
                    showRedDot.data.text = showRedDot.data.text.getBytes("gbk").length > 4 ? "…" : showRedDot.data.text;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (activity instanceof WeDaActivity) {
                ((WeDaActivity) activity).getConfigViewAdapter().showRedText(StringUtils.getInteger(showRedDot.data.index), showRedDot.data.text, true);
            }
            webView.loadJs(showRedDot.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 动态设置 tabBar 某一项的内容
     */
    @JavascriptInterface
    public void setTabBarItem(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            JsSetTabBarItemBean showRedDot = gson.fromJson(dataStr, JsSetTabBarItemBean.class);
            if (showRedDot.data == null) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(2, "index不能为空"), "null");
                return;
            }
            if (StringUtils.getInteger(showRedDot.data.index) < 0) {
                // A negative index gets error code 2 here, where the other tab-bar methods use
                // code 4 for the same case.
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(2, "index需要为number类型"), "null");
                return;
            }
            // Copies only text and the two icon paths into a fresh TabListBean; any of them may be
            // null if the page omitted them, and they are passed on as they are.
            TabBean.TabListBean data = new TabBean.TabListBean();
            data.text = showRedDot.data.text;
            data.iconPath = showRedDot.data.iconPath;
            data.selectedIconPath = showRedDot.data.selectedIconPath;

            if (activity instanceof WeDaActivity) {
                ((WeDaActivity) activity).getConfigViewAdapter().updateTabDate(data, StringUtils.getInteger(showRedDot.data.index));
            }

            webView.loadJs(showRedDot.callback, "null", "{\"success\":true}");

        }
    }

    /**
     * 动态设置 tabBar 的整体样式
     */
    @JavascriptInterface
    public void setTabBarStyle(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            JsSetTabBarStyleBean showRedDot = gson.fromJson(dataStr, JsSetTabBarStyleBean.class);
            // Missing data returns with no callback, so the page receives neither success nor
            // error.
            if (showRedDot.data == null) {
                return;
            }
            // The four style fields are copied as given, without validation or null checks, and
            // handed to updateTabStyle.
            TabBean bean = new TabBean();
            bean.backgroundColor = showRedDot.data.backgroundColor;
            bean.selectedColor = showRedDot.data.selectedColor;
            bean.color = showRedDot.data.color;
            bean.borderStyle = showRedDot.data.borderStyle;
            if (activity instanceof WeDaActivity) {
                ((WeDaActivity) activity).getConfigViewAdapter().updateTabStyle(bean);
            }
            webView.loadJs(showRedDot.callback, "null", "{\"success\":true}");

        }
    }

    /**
     * 显示操作菜单
     */
    @JavascriptInterface
    public void showActionSheet(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            // No fields are validated here; the parsed bean and the webView both go to the dialog,
            // and this method sends no callback itself.
            JsDialogBottomBean dialogBean = gson.fromJson(dataStr, JsDialogBottomBean.class);

            JsBottomDialog bottomDialog = new JsBottomDialog(activity);
            bottomDialog.setActionSheetData(dialogBean, webView);
        }
    }

    /**
     * 显示app原生toast
     */
    @JavascriptInterface
    public void showAppToast(String msg) {
        // Takes a plain message, not JSON, and skips the checkedJson gate. The toast uses the
        // application context, not the activity.
        UIUtils.showToast(ApplicationUtils.getContext(), msg);
    }

    /**
     * 显示 loading 提示框
     */
    @JavascriptInterface
    public void showLoading(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            JsLoadingBean loadingBean = gson.fromJson(dataStr, JsLoadingBean.class);
            // A title is required; without one, error 2 is returned and no dialog is created or
            // changed.
            if (loadingBean.data == null || TextUtils.isEmpty(loadingBean.data.title)) {
                webView.loadJs(loadingBean.callback, BaseApiManager.getErrorJson(2, "title为空"), "null");
                return;
            }
            // One LoadingDialog is created per UiApi and reused, so repeated calls update the same
            // dialog through setData.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.setData(loadingBean);
            webView.loadJs(loadingBean.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 显示模态弹窗
     */
    @JavascriptInterface
    public void showModal(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            // Unlike the loading and toast dialogs, a new HandleDialog is built on every call and
            // not kept in a field, so hide and onDestroy cannot reach it.
            JsDialogBean dialogBean = gson.fromJson(dataStr, JsDialogBean.class);
            HandleDialog dialog = new HandleDialog(activity);
            dialog.setData(dialogBean, webView);
        }
    }

    /**
     * 在当前页面显示导航条加载动画
     */
    @JavascriptInterface
    public void showNavigationBarLoading(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            String callback = BaseApiManager.getCallback(dataStr);
            if (activity instanceof WeDaActivity) {
                final WeDaActivity weActivity = (WeDaActivity) activity;
                // Posted to the handler, with success reported right away, the same pattern as
                // hideNavigationBarLoading.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        weActivity.getConfigViewAdapter().showNavigationBarLoading();
                    }
                });
            }
            webView.loadJs(callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 显示 tabBar
     */
    @JavascriptInterface
    public void showTabBar(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            final String callback = BaseApiManager.getCallback(dataStr);
            if (activity instanceof WeDaActivity) {
                final WeDaActivity weActivity = (WeDaActivity) activity;
                // Same as hideTabBar with the flag true: success is sent only from the runnable,
                // so a non-WeDaActivity host gets no callback.
                ApplicationUtils.getMainHander().post(new Runnable() {
                    @Override
                    public void run() {
                        weActivity.getConfigViewAdapter().isShowTabView(true);
                        webView.loadJs(callback, "null", "{\"success\":true}");
                    }
                });
            }

        }
    }

    /**
     * 显示 tabBar 某一项的右上角的红点
     */
    @JavascriptInterface
    public void showTabBarRedDot(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            JsTabBarPointBean showRedDot = gson.fromJson(dataStr, JsTabBarPointBean.class);
            if (showRedDot.data == null) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(2, "index不能为空"), "null");
                return;
            }
            // Same checks as hideTabBarRedDot; only the final flag differs, true here to show the
            // dot.
            if (StringUtils.getInteger(showRedDot.data.index) < 0) {
                webView.loadJs(showRedDot.callback, BaseApiManager.getErrorJson(4, "index需要为number类型"), "null");
                return;
            }

            if (activity instanceof WeDaActivity) {
                ((WeDaActivity) activity).getConfigViewAdapter().showRedPoint(StringUtils.getInteger(showRedDot.data.index), true);
            }
            webView.loadJs(showRedDot.callback, "null", "{\"success\":true}");
        }
    }

    /**
     * 显示消息提示框
     */
    @JavascriptInterface
    public void showToast(String dataStr) {
        if (JsApiManager.checkedJson(dataStr)) {
            // The bean is not validated here and no callback is sent from this method; the dialog
            // receives the webView along with the bean.
            JsToastBean toastBean = gson.fromJson(dataStr, JsToastBean.class);
            // The toast dialog is created once and reused, so a new toast replaces the data of the
            // previous one rather than opening a second dialog.
            if (toastDialog == null) {
                toastDialog = new ToastDialog(activity);
            }
            toastDialog.setData(toastBean, webView);


        }
    }

}
