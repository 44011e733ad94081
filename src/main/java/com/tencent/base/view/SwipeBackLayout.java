/*
 * Closes a page by swiping its content right from the left edge, using ViewDragHelper.
 * attachToActivity moves the activity's content view inside this layout, so the whole page is the
 * first child and the one that gets dragged. A drag is captured only when the left edge is
 * touched. Horizontal position is kept at 0 or more, and vertical position is always held at 0. On
 * release, the child settles either off screen or back to 0; computeScroll drives that animation
 * frame by frame. When the child's left reaches the full width, SwipeCallBack.onFinish fires.
 */
package com.tencent.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

/**
 * @Description: 侧滑关闭页面
 */
public class SwipeBackLayout extends LinearLayout {

    private ViewDragHelper viewDragHelper;
    /**
     * Last clamped drag position; it is read on release to decide the outcome and then set back to
     * zero.
     */
    private Point currentPoint = new Point();//View的当前位置
    private final int touchSlop;
    /**
     * Must be set before a swipe reaches the full width, since onViewPositionChanged calls it
     * without a check.
     */
    private SwipeCallBack swipeCallBack;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeBackLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 创建ViewDragHelper
        viewDragHelper = ViewDragHelper.create(this, touchSlop, callback);
        viewDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }


    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        //什么时候开始接触View，返回true就是开始接触该View,如何确定区分多点触摸
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Direct touches never start a drag; the only capture is the one onEdgeDragStarted
            // makes through captureChildView.
            return false;
        }

        //View被接触了，他可以去修改View的位置，可以通过changedView拿到该View
        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            if (left < 0) {
                left = 0;
            }
            currentPoint.x = left;
            return left;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            currentPoint.y = top;
            // Vertical movement is always held at 0, though the requested top is still recorded.
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Fires on every position change at or past the width, so a settle that ends at
            // getWidth() triggers it.
            if (left >= getWidth()) {
                swipeCallBack.onFinish();
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (viewDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT)) {
                // The drag is released past a third of the width, or flung faster than 3000 px/s.
                // With width 1080, a release at x 400 passes 360 and settles to 1080, which closes
                // the page; a release at x 200 with low speed springs back to 0.
                if (currentPoint.x > getWidth() / 3 || xvel > 3000) {
                    //当手松开的时候，是应该给他重新设置一个位置
                    //此时就要求方法能够自动的完成平滑滑动
                    //slideToRight，自动的完成平滑滑动,进行退出该页面
                    viewDragHelper.settleCapturedViewAt(getWidth(), 0);
                } else {
                    viewDragHelper.settleCapturedViewAt(0, 0);
                }
            }
            //销毁掉记录的坐标
            currentPoint.x = 0;
            currentPoint.y = 0;
            invalidate();
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            //传递当前被捕获的view
            viewDragHelper.captureChildView(getChildAt(0), pointerId);
        }
    };


    public void attachToActivity(Activity activity) {
        // Reads the theme's window background resource id, or 0 if it is not set.
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});
        // The TypedArray is recycled right after reading, since only the id is needed.
        int background = a.getResourceId(0, 0);
        a.recycle();

        // 获取到activity的decorView
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // 获取到我们设置的根布局
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // 设置默认属性
        decorChild.setBackgroundResource(background);
        // 设置背景色
        decorChild.setBackgroundColor(Color.parseColor("#ffffffff"));
        // 把跟布局从DecorView中移除
        decor.removeView(decorChild);
        // 把跟布局添加到SwipeBackLayout中
        addView(decorChild);
        // 把当前的SwipeBackLayout设置成根布局
        decor.addView(this);

    }

    @Override
    public void computeScroll() {
        // Called on each frame while a settle runs; it keeps invalidating until ViewDragHelper
        // reports the child has stopped.
        if (viewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //判断是否中断
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 交给viewDragHelper处理事件，他会调用viewDragHelper的callback
        viewDragHelper.processTouchEvent(event);
        // Always consumes events so ViewDragHelper sees the whole gesture after it intercepts.
        return true;
    }

    public void setSwipeCallBack(SwipeCallBack swipeCallBack) {
        this.swipeCallBack = swipeCallBack;
    }

    public interface SwipeCallBack {
        void onFinish();
    }
}
