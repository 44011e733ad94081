/*
 * Serializable per-page title bar and window style values, tied to a page by pagePath and held as
 * raw strings with no parsing or checks.
 */
package com.tencent.base.wxstyle.tab;

import java.io.Serializable;

/**
 * 此类用来改变titlebar样式
 */

public class TitlebarBean implements Serializable {

    private static final long serialVersionUID = 5639290113109L;

    public String pagePath;//  /componment/page
    public String pageOrientation; //页面方向
    public String navigationBarBackgroundColor; // 导航栏背景色
    public String navigationBarTitleText; //导航栏文字
    public String navigationBarTextStyle; //导航栏色调
    public String backgroundColor;//背景色
    public String navigationStyle; // 导航栏书写模式
    public String backgroundTextStyle; // 下拉背景字体、loading 图的样式
    public String backgroundColorTop; //顶部窗口的背景色
    public String backgroundColorBottom; //底部窗口的背景色
}
