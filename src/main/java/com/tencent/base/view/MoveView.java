/*
 * Lets the user drag this view around the screen with one finger. onMeasure caches the view's own
 * size and the screen size. On each move, onTouchEvent uses those sizes to compute new bounds,
 * clamp them to the screen and call layout directly. isDrag tells a caller whether the last
 * gesture moved past the threshold, so it can tell a drag from a tap.
 */
package com.tencent.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.base.activity.BaseActivity;
import com.tencent.base.util.ScreenUtils;

/**
 * @Description: 可移动View
 */
public class MoveView extends View {

    /**
     * Filled in by onMeasure and read by the move logic, so they are 0 until the first measure
     * pass.
     */
    private int width;
    private int height;
    private int screenHeight;
    private int screenWidth;
    private boolean isDrag = false;
    private float downX;
    private float downY;

    public MoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrag() {
        return isDrag;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        // The context is cast to BaseActivity, so this view must live inside one.
        screenWidth = ScreenUtils.getScreenWidth((BaseActivity) getContext());
        screenHeight = ScreenUtils.getScreenHeight((BaseActivity) getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (isEnabled()) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Reset at the start of each gesture and left true after a drag until the next
                    // down.
                    isDrag = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are relative to the view, and the view moves by the same
                    // delta, so the finger ends up back near downX. For example, with left 100 and
                    // downX 20, a move to x 35 gives moveX 15 and a new left of 115, after which
                    // the finger is again at x 20.
                    float moveX = event.getX() - downX;
                    float moveY = event.getY() - downY;
                    if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                        isDrag = true;
                        int l = 0;
                        int r = 0;
                        int t = 0;
                        int b = 0;
                        l = (int) (this.getLeft() + moveX);
                        r = l + width;
                        t = (int) (this.getTop() + moveY);
                        b = t + height;
                        // Keeps the whole view on screen. With screenWidth 1080 and width 200, a
                        // computed left of 950 gives right 1150, so right becomes 1080 and left
                        // 880.
                        if (l < 0) {
                            l = 0;
                            r = l + width;
                        } else if (r > screenWidth) {
                            r = screenWidth;
                            l = screenWidth - width;
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + height;
                        } else if (b > screenHeight) {
                            b = screenHeight;
                            t = screenHeight - height;
                        }
                        this.layout(l, t, r, b);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                default:
                    break;
            }
            // Consuming the down event keeps the rest of the gesture coming here; a disabled view
            // returns false and lets the event pass on.
            return true;
        }
        return false;
    }
}
