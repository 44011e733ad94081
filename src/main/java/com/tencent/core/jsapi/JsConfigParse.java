/*
 * Parses a page-config JSON string into per-page title-bar settings and a tab-bar description.
 * parseJson runs three steps in a fixed order. First, the default title bar from the top-level
 * "app" object is stored under the "app" key. Next, each entry under "pages" that has an "extra"
 * object becomes its own bean, and any field it leaves unset or invalid is copied from that
 * default. Last, "appJson.tabBar.list" fills tabBean and the list of tab routers. Callers read the
 * results through getConfigMap, getDefaultBean, getTabBean and tabContain.
 */
package com.tencent.core.jsapi;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.base.util.StringUtils;
import com.tencent.base.wxstyle.tab.TabBean;
import com.tencent.base.wxstyle.tab.TitlebarBean;
import com.tencent.core.bean.ConfigPageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsConfigParse {

    /**
     * Key of the default entry in configMap; a page whose own key is also "app" would overwrite
     * it.
     */
    private static String DEFAULT_PAGE = "app";              //默认的key

    private Map<String, ConfigPageBean> configMap = new HashMap<>();

    /**
     * Short routers derived from each tab's pagePath; parseJson only appends, so parsing twice
     * repeats entries.
     */
    private List<String> tabRouterList = new ArrayList<>();

    /**
     * Keeps its last value when a later parse finds no tabs, since parseTabBean returns early
     * without resetting it.
     */
    private TabBean tabBean;

    /**
     * 解析app.json配置中的默认配置
     */
    private void parseDefaultBean(JSONObject config) {
        JSONObject json = config.optJSONObject("app");
        ConfigPageBean bean = new ConfigPageBean();
        // With no "app" object a fixed set of title-bar values is used; otherwise Gson maps the
        // object straight onto TitlebarBean.
        if (json == null) {
            TitlebarBean titlebarBean = new TitlebarBean();
            titlebarBean.navigationBarTextStyle = "white";
            titlebarBean.navigationBarTitleText = "";
            titlebarBean.navigationBarBackgroundColor = "#000000";
            titlebarBean.navigationStyle = "default";
            titlebarBean.backgroundColor = "#ffffff";
            titlebarBean.backgroundTextStyle = "dark";
            bean.titlebarBean = titlebarBean;
        } else {
            Gson gson = new Gson();
            bean.titlebarBean = gson.fromJson(json.toString(), TitlebarBean.class);
        }
        configMap.put(DEFAULT_PAGE, bean);
    }

    /**
     * 解析tabBar配置中的页面路由
     */
    private void parseTabBean(JSONObject config) {
        JSONObject appJson = config.optJSONObject("appJson");
        // Each missing level (appJson, tabBar, or a non-empty list) ends this step with tabBean
        // and the router list untouched.
        if (appJson == null)
            return;
        JSONObject tabBar = appJson.optJSONObject("tabBar");
        if (tabBar == null)
            return;
        JSONArray list = tabBar.optJSONArray("list");
        if (list == null || list.length() == 0)
            return;
        // The tab bar's colours, and below each tab as the bar shows it
        Gson gson = new Gson();
        tabBean = gson.fromJson(tabBar.toString(), TabBean.class);
        // Rebuilt from the list items one at a time, so its order matches the JSON array.
        tabBean.tabList = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            tabBean.tabList.add(gson.fromJson(list.optJSONObject(i).toString(), TabBean.TabListBean.class));
            String pagePath = list.optJSONObject(i).optString("pagePath");
            // Example: pagePath "pages/home/index" loses "pages/" to give "home/index", then
            // "/index" to give router "home"; replace acts on every occurrence, not only at the
            // ends.
            String router = pagePath.replace("pages/", "").replace("/index", "");
            tabRouterList.add(router);
        }
    }

    /**
     * 解析具体页面标题栏
     */
    private void parseTitleBean(JSONObject config) {
        // Relies on the default entry that parseDefaultBean stores first, because every page falls
        // back to it.
        JSONObject pages = config.optJSONObject("pages");
        if (pages == null)
            return;
        Iterator<String> iterator = pages.keys();

        while (iterator.hasNext()) {
            String page = iterator.next();
            JSONObject page_json = pages.optJSONObject(page);
            JSONObject extra = page_json.optJSONObject("extra");

            // Pages with no "extra" object get no entry of their own in configMap.
            if (extra == null)
                continue;

            String backgroundColor = extra.optString("backgroundColor");
            String navigationStyle = extra.optString("navigationStyle");
            String pageOrientation = extra.optString("pageOrientation");
            String backgroundColorTop = extra.optString("backgroundColorTop");
            String backgroundTextStyle = extra.optString("backgroundTextStyle");
            String backgroundColorBottom = extra.optString("backgroundColorBottom");
            String navigationBarTextStyle = extra.optString("navigationBarTextStyle");
            String navigationBarTitleText = extra.optString("navigationBarTitleText");
            String navigationBarBackgroundColor = extra.optString("navigationBarBackgroundColor");

            TitlebarBean bean = new TitlebarBean();

            bean.pagePath = page;

            // Fallback for every field below; optString gives "" for absent keys, and that counts
            // as unset.
            TitlebarBean parent = configMap.get(DEFAULT_PAGE).titlebarBean;

            // Colour fields keep the page value only when StringUtils.isColor accepts it;
            // otherwise the default's colour is copied.
            if (StringUtils.isColor(backgroundColor)) {
                bean.backgroundColor = backgroundColor;
            } else {
                bean.backgroundColor = parent.backgroundColor;
            }
            if (!TextUtils.isEmpty(navigationStyle)) {
                bean.navigationStyle = navigationStyle;
            } else {
                bean.navigationStyle = parent.navigationStyle;
            }
            // Enumerated fields work differently. An empty value takes the default, but a
            // non-empty value outside the allowed words ("black" or "white" here) is neither kept
            // nor replaced, so the field stays as a new TitlebarBean leaves it.
            if (!TextUtils.isEmpty(navigationBarTextStyle)) {
                if (navigationBarTextStyle.equals("black") || navigationBarTextStyle.equals("white")) {
                    bean.navigationBarTextStyle = navigationBarTextStyle;
                }
            } else {
                bean.navigationBarTextStyle = parent.navigationBarTextStyle;
            }
            if (!TextUtils.isEmpty(pageOrientation)) {
                if (pageOrientation.equals("auto") || pageOrientation.equals("auto")
                        || pageOrientation.equals("portrait") || pageOrientation.equals("landscape")) {
                    bean.pageOrientation = pageOrientation;
                }
            } else {
                bean.pageOrientation = parent.pageOrientation;
            }
            if (StringUtils.isColor(backgroundColorTop)) {
                bean.backgroundColorTop = backgroundColorTop;
            } else {
                bean.backgroundColorTop = parent.backgroundColorTop;
            }
            if (!TextUtils.isEmpty(backgroundTextStyle)) {
                if (backgroundTextStyle.equals("dark") || backgroundTextStyle.equals("light")) {
                    bean.backgroundTextStyle = backgroundTextStyle;
                }
            } else {
                bean.backgroundTextStyle = parent.backgroundTextStyle;
            }
            if (StringUtils.isColor(backgroundColorBottom)) {
                bean.backgroundColorBottom = backgroundColorBottom;
            } else {
                bean.backgroundColorBottom = parent.backgroundColorBottom;
            }
            // Example: extra {"navigationBarTitleText":"Home"} with the default title "" gives
            // "Home", while every other field comes from the default.
            if (!TextUtils.isEmpty(navigationBarTitleText)) {
                bean.navigationBarTitleText = navigationBarTitleText;
            } else {
                bean.navigationBarTitleText = parent.navigationBarTitleText;
            }
            if (StringUtils.isColor(navigationBarBackgroundColor)) {
                bean.navigationBarBackgroundColor = navigationBarBackgroundColor;
            } else {
                bean.navigationBarBackgroundColor = parent.navigationBarBackgroundColor;
            }
            ConfigPageBean configPageBean = new ConfigPageBean();
            configPageBean.titlebarBean = bean;
            configMap.put(page, configPageBean);
        }
    }

    /**
     * Empties only configMap. tabBean and tabRouterList keep what earlier parses set, and
     * getDefaultBean returns null until the next parseJson.
     */
    public void clear() {
        configMap.clear();
    }

    public Map<String, ConfigPageBean> getConfigMap() {
        return configMap;
    }

    /**
     * The tab bar of the config's appJson, null when it has no tabs.
     */
    public TabBean getTabBean() {
        return tabBean;
    }

    public ConfigPageBean getDefaultBean() {
        return configMap.get(DEFAULT_PAGE);
    }

    public String getUrlHash(String url) {
        // Returns the text between the first and second "#". For example, "index.html#/home" gives
        // "/home", "a#b#c" gives "b", and "a#" gives "" because split drops trailing empty parts.
        if (TextUtils.isEmpty(url))
            return "";
        String[] param = url.split("#");
        if (param.length > 1) {
            return param[1];
        } else {
            return "";
        }
    }

    /**
     * 各个参数的解析顺序
     *
     * @param json 配置json
     */
    public void parseJson(String json) throws JSONException {
        if (TextUtils.isEmpty(json))
            return;
        // A malformed string throws here, before any step changes stored state; an empty one has
        // already returned with nothing changed.
        JSONObject jsonObject = new JSONObject(json);

        parseDefaultBean(jsonObject);
        parseTitleBean(jsonObject);
        parseTabBean(jsonObject);

    }

    public boolean tabContain(String router) {
        // Exact, case-sensitive match against the derived routers, such as "home" rather than
        // "pages/home/index".
        if (TextUtils.isEmpty(router))
            return false;
        for (String r : tabRouterList) {
            if (r.equals(router)) {
                return true;
            }
        }
        return false;
    }
}
