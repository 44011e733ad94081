package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the camera preview around the card frame and shows a tip above it. getPreViewRect is the
 * frame in the (rotated) camera picture, getDetectRect the frame on screen.
 */
public class CameraMaskView extends View {
    public int maskColor = Color.WHITE;
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tips = "";
    private Rect previewRect = new Rect();
    private int cardMaskType;
    private int maskViewType;
    private int titleSize;

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke, converted to pixels.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        framePaint.setColor(maskColor);
        // Alpha 0x99 is 153 of 255, about 60% black.
        dimPaint.setColor(0x99000000);
        tipsPaint.setColor(Color.WHITE);
        tipsPaint.setTextAlign(Paint.Align.CENTER);
        // 16 sp, so the tip follows the user's font scale.
        tipsPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaskTips(String tips) {
        this.tips = tips == null ? "" : tips;
        invalidate();
    }

    public void setMaskTipsColor(int color) {
        tipsPaint.setColor(color);
        invalidate();
    }

    public void setLinePaintColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    /** 0 any card, 1 ID front, 2 ID back. */
    public void setMaskViewType(int type) {
        maskViewType = type;
    }

    /** 2 licence plate, 3 VIN, 4 driving licence, 5 vehicle licence; sets the frame's shape. */
    public void setCardMaskType(Context context, int type) {
        cardMaskType = type;
        invalidate();
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Places the frame in the camera picture of this size, turned upright in portrait. */
    public void setCurrentCamera(Camera.Size size) {
        // A null size keeps the frame placed earlier.
        if (size == null) {
            return;
        }
        boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // The camera picture is taken sideways, so in portrait width and height swap: a 1920x1080
        // preview gives an area 1080 wide, 1920 high.
        previewRect = frameIn(portrait ? size.height : size.width, portrait ? size.width : size.height);
    }

    public Rect getPreViewRect() {
        return previewRect;
    }

    /**
     * Worked out from the view's current size on every call; an empty rect before layout.
     */
    public Rect getDetectRect() {
        return frameIn(getWidth(), getHeight());
    }

    /** The centred frame of the card's shape in a width x height area, on even coordinates. */
    private Rect frameIn(int width, int height) {
        // Width over height: 5 for VIN, 3 for plates, otherwise 1.58. E.g. 1080x1920 at 1.58: w
        // 918, h 581, giving the rect 80, 670, 998, 1250.
        float ratio = cardMaskType == 3 ? 5f : cardMaskType == 2 ? 3f : 1.58f;
        float w = width * 0.85f;
        float h = w / ratio;
        // In a wide, flat area the height limits instead: the frame becomes 85% of the height.
        if (h > height * 0.85f) {
            h = height * 0.85f;
            w = h * ratio;
        }
        // Even sizes and offsets keep the NV21 crop on whole 2x2 chroma blocks, as ImageUtils.crop
        // requires.
        int fw = (int) w & ~1;
        int fh = (int) h & ~1;
        int left = (width - fw) / 2 & ~1;
        int top = (height - fh) / 2 & ~1;
        return new Rect(left, top, left + fw, top + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = getDetectRect();
        int w = getWidth();
        int h = getHeight();
        // Four bands around the frame, so the frame itself stays undimmed.
        canvas.drawRect(0, 0, w, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, w, h, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
        // The baseline sits one text size above the frame's top edge.
        canvas.drawText(tips, w / 2f, frame.top - tipsPaint.getTextSize(), tipsPaint);
    }
}
