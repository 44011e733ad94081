/*
 * Lays out a white, padded vertical panel in code: a title, a message, and a row where cancel and
 * confirm share the width equally. Callers set the texts through the public views and attach click
 * handlers with setButton and setCancelButton. setMaxHeight caps the height that onMeasure allows.
 */
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ocr.sdk.common.CustomConfigUi;

/**
 * A dialog body: title, message, and a row of cancel and confirm buttons.
 */
public class OcrDialogView extends LinearLayout {
    public final TextView titleView;
    public final TextView messageView;
    public final TextView cancelView;
    public final TextView confirmView;
    private int maxHeight = Integer.MAX_VALUE;

    public OcrDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16 dp in pixels; on a density of 2.0 this gives 32 px of padding on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = text(context, 18);
        messageView = text(context, 15);
        addView(titleView);
        addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        cancelView = text(context, 16);
        confirmView = text(context, 16);
        // A zero width with weight 1 on both buttons splits the row evenly, whatever their texts.
        buttons.addView(cancelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
    }

    /**
     * Shared styling for every text: the size in sp, black, centred, and 12 px of vertical padding
     * that is not scaled by density.
     */
    private static TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        return view;
    }

    /**
     * Takes effect on the next measure; this call alone does not request a layout.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setButton(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public void setCancelButton(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    /** Replaces the message; an empty text keeps it. */
    public void setContextText(String text) {
        if (!TextUtils.isEmpty(text)) {
            messageView.setText(text);
        }
    }

    /** An unset colour (CustomConfigUi.getInitIntValue()) keeps the default. */
    public void setPositiveTextColor(int color) {
        // A caller's colour equal to that sentinel value is ignored as well.
        if (color != CustomConfigUi.getInitIntValue()) {
            confirmView.setTextColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is not used, and the panel is measured at most maxHeight tall.
        // With the default Integer.MAX_VALUE, the height is effectively unbounded.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
