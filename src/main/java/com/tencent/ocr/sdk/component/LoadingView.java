/*
 * Lays out an indeterminate spinner above a white text line, stacked vertically and centred,
 * entirely in code. setLoadingText changes only that line.
 */
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text under it, centred.
 */
public class LoadingView extends LinearLayout {
    private final TextView textView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Added first, so the spinner sits above the text.
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }
}
