/*
 * Base for dialogs that sit at the bottom of the screen at full width and content height. Every
 * constructor sets up the window and then sets the subclass's getView() as the content. The
 * one-argument constructor uses the bottom_dialog style.
 */
package com.tencent.base.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.R;

public abstract class BaseBottomDialog extends BaseDialog {


    public BaseBottomDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        init();
    }

    public BaseBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public BaseBottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        // Window attributes are changed and set again, so the decor view's default padding does
        // not inset the full-width layout.
        Window window = getWindow();
        //设置dialog 在布局中的位置
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // 去掉Dialog默认的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.y = 0;//设置Dialog距离底部的距离

        // 将属性设置给窗体
        window.setAttributes(layoutParams);

        // getView runs inside the superclass constructor, before a subclass's own field
        // initializers and constructor body run, so it must not depend on them.
        setContentView(getView());

    }


    public abstract View getView();

}
