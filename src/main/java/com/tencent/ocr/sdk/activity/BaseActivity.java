/*
 * Gives each scan screen a framework action bar whose built-in title is hidden. A custom view
 * fills the bar instead: titleLayout, with titleTextView centred in it and drawn in white 18sp
 * text.
 */
package com.tencent.ocr.sdk.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * The scan screens' base: a framework action bar (the fragments read it) whose custom view is
 * titleLayout holding the centred titleTextView.
 */
public class BaseActivity extends FragmentActivity {
    public RelativeLayout titleLayout;
    public TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with an action bar.
        setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        titleLayout = new RelativeLayout(this);
        titleTextView = new TextView(this);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(18);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleTextView, params);
        ActionBar bar = getActionBar();
        // getActionBar can return null, and then the title views are built but never shown.
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(titleLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }
}
