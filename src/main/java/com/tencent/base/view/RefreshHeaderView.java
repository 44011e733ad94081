/*
 * Refresh header for SmartRefreshLayout that shows four dot images from refresh_layout. When a
 * refresh starts, onStartAnimator slides the first dot back and forth in a loop; onFinish stops it
 * and asks the layout to hold for 300 ms. The background color is kept in mBackgroundColor and
 * drawn through the RefreshKernel, which arrives in onInitialized. A color set before that is
 * stored and applied once the kernel is known.
 */
package com.tencent.base.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.tencent.base.R;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;

import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class RefreshHeaderView extends SimpleComponent {

    private ImageView view0;
    private ImageView view1;
    private ImageView view2;
    private ImageView view3;
    /**
     * Null until onInitialized, so color changes made earlier are only stored.
     */
    public RefreshKernel mRefreshKernel;
    private ObjectAnimator translationX;
    private RelativeLayout headerView;
    /**
     * True once setPrimaryColor has been called directly; setPrimaryColors then leaves the color
     * alone.
     */
    public boolean mSetPrimaryColor;
    public int mBackgroundColor;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RefreshHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.refresh_layout, this);
        view.setBackgroundResource(R.color.c_ECECEC);
        view0 = view.findViewById(R.id.iv_view);
        view1 = view.findViewById(R.id.iv_view1);
        view2 = view.findViewById(R.id.iv_view2);
        view3 = view.findViewById(R.id.iv_view3);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The header moves together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Null if no refresh has started yet.
        if (null != translationX) {
            translationX.cancel();
        }
        if (success) {
            LogUtils.d("刷新完成");
        } else {
            LogUtils.d("刷新失败");
        }
        // How long the finished state stays before the header closes, in milliseconds.
        return 300;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        mRefreshKernel = kernel;
        // Applies any color stored before the kernel existed; mBackgroundColor is 0 if none was
        // set.
        mRefreshKernel.requestDrawBackgroundFor(this, mBackgroundColor);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // A new animator is made on every refresh. It moves view0 from 0 to 28 dp once every 500
        // ms and repeats without end until onFinish cancels it.
        translationX = ObjectAnimator.ofFloat(view0, "translationX", 0.0F, UIUtils.dp2px(getContext(), 28f));
        translationX.setRepeatCount(-1);
        translationX.setRepeatMode(ObjectAnimator.RESTART);
        translationX.setDuration(500);
        translationX.start();
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        // Only the first color is used, and it is skipped when the background is a bitmap. Because
        // the flag is reset to false after the call, later theme colors from here still apply. A
        // direct setPrimaryColor call leaves the flag true and blocks them.
        if (colors.length > 0) {
            if (!(getBackground() instanceof BitmapDrawable)) {
                if (!mSetPrimaryColor) {
                    setPrimaryColor(colors[0]);
                    mSetPrimaryColor = false;
                }
            }
        }
    }

    public RefreshHeaderView setPrimaryColor(@ColorInt int primaryColor) {
        mBackgroundColor = primaryColor;
        mSetPrimaryColor = true;
        RefreshKernel refreshKernel = mRefreshKernel;
        if (refreshKernel != null) {
            refreshKernel.requestDrawBackgroundFor(RefreshHeaderView.this, mBackgroundColor);
        }
        return this;
    }

    /**
     * Only "dark" and "light" change the four dot drawables; null or any other value leaves them
     * as they are.
     */
    public void setBackgroundTextStyle(String style) {
        if (style != null) {
            if (style.equals("dark")) {
                view0.setImageResource(R.drawable.shape_circle_refresh_dark);
                view1.setImageResource(R.drawable.shape_circle_refresh_dark);
                view2.setImageResource(R.drawable.shape_circle_refresh_dark);
                view3.setImageResource(R.drawable.shape_circle_refresh_dark);
            } else if (style.equals("light")) {
                view0.setImageResource(R.drawable.shape_circle_refresh_light);
                view1.setImageResource(R.drawable.shape_circle_refresh_light);
                view2.setImageResource(R.drawable.shape_circle_refresh_light);
                view3.setImageResource(R.drawable.shape_circle_refresh_light);
            }
        }
    }

}
