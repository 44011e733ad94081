/*
 * App-level page configuration: a page list with per-page styling, a default window style, a tab
 * bar with its items, and a home page path. It holds data only, with no callback.
 */
package com.tencent.core.bean.jsbean;

import java.util.List;

public class JsConfigBean {

    public DataBean data;

    public static class DataBean {
        public List<PagesBean> pages;

        public WindowBean window;

        public TabBarBean tabBar;

        public String home;

        /**
         * WindowBean and PagesBean carry the same nine styling fields; PagesBean adds pagePath,
         * which ties that styling to a single page.
         */
        public static class WindowBean {
            public String backgroundColor;

            public String backgroundTextStyle;

            public String backgroundColorTop;

            public String backgroundColorBottom;

            public String navigationBarBackgroundColor;

            public String navigationBarTitleText;

            public String navigationBarTextStyle;

            public String navigationStyle;

            public String pageOrientation;

        }

        public static class TabBarBean {

            public String backgroundColor;

            public String color;

            public String selectedColor;

            public String borderStyle;

            public List<ListBean> list;

            /**
             * Each tab item links a pagePath to its label text and two icon paths, one for the
             * normal state and one for the selected state.
             */
            public static class ListBean {
                public String pagePath;
                public String text;
                public String iconPath;
                public String selectedIconPath;
            }
        }

        public static class PagesBean {
            public String pagePath;

            public String backgroundColor;

            public String backgroundTextStyle;

            public String backgroundColorTop;

            public String backgroundColorBottom;

            public String navigationBarBackgroundColor;

            public String navigationBarTitleText;

            public String navigationBarTextStyle;

            public String navigationStyle;

            public String pageOrientation;

        }
    }
}
