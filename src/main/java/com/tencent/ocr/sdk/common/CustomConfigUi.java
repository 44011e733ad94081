/*
 * Holds scan-screen settings in public fields that callers set directly and getters return
 * unchanged. Every int starts at Integer.MIN_VALUE, the marker getInitIntValue returns, so 0 stays
 * usable as a real colour or resource id. Text fields start null.
 */
package com.tencent.ocr.sdk.common;

/**
 * Look of the scan screen. An int left at getInitIntValue() is unset and keeps the screen's own
 * colour or image.
 */
public class CustomConfigUi {
    private static final int INIT_INT_VALUE = Integer.MIN_VALUE;

    /**
     * The only flag that starts true; isLandscape and isRemoveAlbum start false.
     */
    public boolean isShowTitleBar = true;
    public int titleColor = INIT_INT_VALUE;
    public String titleBarText;
    public boolean isLandscape;
    public boolean isRemoveAlbum;
    public int cardFrameColor = INIT_INT_VALUE;
    public int takePicturesResId = INIT_INT_VALUE;
    public int imageSelectResId = INIT_INT_VALUE;
    public int lightImageOnResId = INIT_INT_VALUE;
    public int lightImageOffResId = INIT_INT_VALUE;
    public int successRemindTextColor = INIT_INT_VALUE;
    public String remindDialogText;
    public int remindConfirmColor = INIT_INT_VALUE;

    /**
     * Static, so a caller can test a field for unset without its own instance, as in
     * getTitleColor() == CustomConfigUi.getInitIntValue().
     */
    public static int getInitIntValue() {
        return INIT_INT_VALUE;
    }

    public boolean isShowTitleBar() {
        return isShowTitleBar;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public String getTitleBarText() {
        return titleBarText;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public boolean isRemoveAlbum() {
        return isRemoveAlbum;
    }

    public int getCardFrameColor() {
        return cardFrameColor;
    }

    public int getTakePicturesResId() {
        return takePicturesResId;
    }

    public int getImageSelectResId() {
        return imageSelectResId;
    }

    public int getLightImageOnResId() {
        return lightImageOnResId;
    }

    public int getLightImageOffResId() {
        return lightImageOffResId;
    }

    public int getSuccessRemindTextColor() {
        return successRemindTextColor;
    }

    public String getRemindDialogText() {
        return remindDialogText;
    }

    public int getRemindConfirmColor() {
        return remindConfirmColor;
    }
}
