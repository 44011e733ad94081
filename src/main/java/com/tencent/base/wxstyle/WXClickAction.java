package com.tencent.base.wxstyle;

/**
 * 点击事件常量
 */
public class WXClickAction {
    /**
     * default
     */
    public static final int CLICK_OTHERS = 0;

    /**
     * 导航栏返回按钮，关闭弹窗
     */
    public static final int TITLE_BAR_LEFT_BACK = 0x001;
    /**
     * 导航栏分享按钮
     */
    public static final int TITLE_BAR_RIGHT_SHARE = 0x002;
    /**
     * 导航栏返回首页按钮
     */
    public static final int TITLE_BAR_RIGHT_HOME = 0x003;
    /**
     * 导航栏分享弹窗-按钮取消
     */
    public static final int TITLE_BAR_ITEM_CANCEL = 0x004;
    /**
     * 导航栏分享弹窗-刷新
     */
    public static final int TITLE_BAR_ITEM_REFRESH = 0x005;
    /**
     * 导航栏分享弹窗-复制链接
     */
    public static final int TITLE_BAR_ITEM_SHARE_URL = 0x006;

    /**
     * 底部按钮
     */
    public static final int TAB_BUTTON = 100;
}
