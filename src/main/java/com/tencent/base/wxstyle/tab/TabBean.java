/*
 * Serializable tab-bar description: bar-wide colors and border style plus an ordered tab list.
 */
package com.tencent.base.wxstyle.tab;

import java.io.Serializable;
import java.util.ArrayList;

public class TabBean implements Serializable {

    private static final long serialVersionUID = 872390113109L;

    public String backgroundColor;//背景色
    public String color; //字体颜色
    public String selectedColor;//选中字体颜色
    public String borderStyle;//边框颜色 ：black white
    /**
     * Order sets tab order; AppRadioGroup uses each list index as child index and view id.
     */
    public ArrayList<TabListBean> tabList;


    public static class TabListBean implements Serializable {

        private static final long serialVersionUID = 172390113100L;
        public String text;
        public String iconPath;
        public String selectedIconPath;
        public String pagePath; //路由路径 /componment/page
    }
}
