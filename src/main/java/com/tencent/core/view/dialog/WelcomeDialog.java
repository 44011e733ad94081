/*
 * An abstract full-screen dialog whose content the subclass supplies through getView, which
 * onCreate sets as the content view. Back and outside touches cannot close it. The window
 * background is transparent, the content draws under white status and navigation bars, and the
 * window uses the welcome_anim animations.
 */
package com.tencent.core.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.view.dialog.BaseDialog;
import com.tencent.core.R;

import java.util.Objects;

public abstract class WelcomeDialog extends BaseDialog {

    public WelcomeDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }

    public WelcomeDialog(@NonNull Context context, int themeResId) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }

    public WelcomeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView below, since requesting a window feature after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getView();
        // A null view from getView throws NullPointerException here, before any content or window
        // setting is applied.
        Objects.requireNonNull(dialogView,"dialogView is  null");
        setContentView(dialogView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        View decorView = window.getDecorView();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Layout stable plus layout fullscreen lets the content extend under the status bar, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the two bar colors set next to take
        // effect.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.WHITE);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.getAttributes().windowAnimations = R.style.welcome_anim;
    }

    public abstract View getView();
}
