/*
 * Keeps every stroke since the last clear in one Path that onTouchEvent extends and onDraw paints
 * with a round-capped black 8-pixel paint. A press starts a new subpath and each move adds a
 * straight segment to it. clear empties the path and isSigned reports whether it holds any line.
 * saveToBitmap renders the same path and paint onto a white bitmap the size of the view, and save
 * writes that uncropped image as PNG.
 */
package com.tencent.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A pad the finger signs on in black strokes.
 */
public class SignView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps receiving the move events that
        // follow a press.
        return true;
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    public boolean isSigned() {
        return !path.isEmpty();
    }

    /**
     * The pad on a white background; with crop only the signed area with padding pixels around it.
     */
    public Bitmap saveToBitmap(boolean crop, int padding) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        if (!crop || !isSigned()) {
            return bitmap;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // With stroke width 8 and padding 10, half is 14, so strokes spanning x 50 to 200 crop to
        // x 36 to 214, clamped to the view's edges.
        float half = paint.getStrokeWidth() / 2 + padding;
        int left = (int) Math.max(0, bounds.left - half);
        int top = (int) Math.max(0, bounds.top - half);
        int right = (int) Math.min(getWidth(), bounds.right + half);
        int bottom = (int) Math.min(getHeight(), bounds.bottom + half);
        // Width and height are held at one pixel or more, since createBitmap rejects sizes below
        // that.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /**
     * Writes the whole pad as PNG to path.
     */
    public void save(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            saveToBitmap(false, 0).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
