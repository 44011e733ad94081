/*
 * Draws its badge after the button's normal drawing, so it sits on top: a red pill with white text
 * when numberDot is non-empty, else a small red circle when showSmallDot is set; each setter
 * stores its value and calls invalidate so onDraw repaints.
 */
package com.tencent.base.wxstyle.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tencent.base.util.UIUtils;

/**
 * A tab button that can show a red dot or a red badge with text at its top right.
 */
public class AppRadioButton extends AppCompatRadioButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showSmallDot;
    private String numberDot;

    public AppRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(UIUtils.dp2px(context, 10));
    }

    public void setShowSmallDot(boolean show) {
        showSmallDot = show;
        invalidate();
    }

    /**
     * Shows text in the badge, or hides the badge.
     */
    public void setNumberDot(boolean show, String text) {
        numberDot = show ? text : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both marks are centered 12 dp right of the horizontal middle and 8 dp below the top
        // edge.
        float centerX = getWidth() / 2f + UIUtils.dp2px(getContext(), 12);
        float centerY = UIUtils.dp2px(getContext(), 8);
        // Set on every draw because the text step leaves the paint white.
        paint.setColor(Color.RED);
        if (!TextUtils.isEmpty(numberDot)) {
            float radius = UIUtils.dp2px(getContext(), 8);
            // The pill is 2 × radius high and at least that wide; with radius 16 px and text 24 px
            // wide, half is max(16, 12 + 8) = 20, so 40 px.
            float half = Math.max(radius, paint.measureText(numberDot) / 2 + radius / 2);
            canvas.drawRoundRect(centerX - half, centerY - radius, centerX + half, centerY + radius, radius, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(numberDot, centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        } else if (showSmallDot) {
            canvas.drawCircle(centerX, centerY, UIUtils.dp2px(getContext(), 4), paint);
        }
    }
}
