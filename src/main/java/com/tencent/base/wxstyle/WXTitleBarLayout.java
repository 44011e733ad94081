/*
 * Builds a title bar from title_bar_wx: a back arrow, two title text views kept showing the same
 * text, a progress bar, and a right capsule holding share and home icons. setThemeColor records
 * the bar color, paints the bar and the layout root, and rebuilds the capsule's rounded
 * background. Clicks on the three icons become WXClickAction codes passed to the single registered
 * WXClickListener, with fallbacks for back and share. The white and black themes swap text colors
 * and icon drawables, and they need an Activity context.
 */
package com.tencent.base.wxstyle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.tencent.base.R;
import com.tencent.base.util.StatusBarUtils;
import com.tencent.base.util.StringUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.util.ViewUtils;
import com.tencent.base.wxstyle.title.WXBottomDialog;

/**
 * 1、标题的背景颜色、导航栏文字的颜色
 * 2、左右按钮icon的展示，左右按钮点击事件回调给监听者
 */
public class WXTitleBarLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Set only when the constructing context is an Activity; it is used to finish the screen on
     * back and to resolve theme colors.
     */
    private Activity activity;
    /**
     * The last color given to setThemeColor, which is white after construction.
     */
    private int backgroundColor;
    /**
     * Holds the most recent share dialog; each share click creates a new one.
     */
    private WXBottomDialog dialog;
    private ImageView ivBack, ivShare, ivHome;
    private View ivDivideV;
    private LinearLayout llLeft;
    /**
     * Null until the task posted in onFinishInflate runs; once it is set, it is never replaced.
     */
    private RightIconRect rightIconRect;
    private RelativeLayout llRight;
    private ProgressBar pbTitle;
    private TextView tvTitle, tvTitle2;
    /**
     * At most one listener; when it is null, back clicks finish the Activity instead of being
     * reported.
     */
    private WXClickListener listener;

    public WXTitleBarLayout(Context context) {
        super(context);
        init(context);
    }

    private void click(int action) {
        if (listener != null) {
            listener.onClick(action);
        }
    }

    /**
     * All three constructors share this; after it returns, every view field is bound and the bar
     * has a white background.
     */
    private void init(Context context) {
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.title_bar_wx, this, true);
        ivBack = findViewById(R.id.iv_arrow);
        llLeft = findViewById(R.id.ll_left);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle2 = findViewById(R.id.tv_title2);
        ivShare = findViewById(R.id.iv_share);
        ivHome = findViewById(R.id.iv_home);
        ivDivideV = findViewById(R.id.iv_divide_v);
        llRight = findViewById(R.id.ll_right);
        pbTitle = findViewById(R.id.pb_title);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        setThemeColor(context, context.getResources().getColor(R.color.white));
    }

    /**
     * Only an exact int match with R.color.white takes the white branch; any other value, even one
     * differing only in alpha, gets the translucent fill and gray stroke. The capsule background
     * is rebuilt on every call, so a later call replaces a drawable set by setWXRightIconColor and
     * puts one back behind a view added by setRightIconView.
     */
    private void setThemeColor(Context context, @ColorInt int color) {
        backgroundColor = color;
        setBackgroundColor(color);
        // Child 0 is the root view inflated in init; it is painted as well, so the whole bar shows
        // one color.
        getChildAt(0).setBackgroundColor(color);
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (color == UIUtils.getColor(context, R.color.white)) {//当背景颜色是白色，按钮背景也是白色，并且带描边
            gradientDrawable.setStroke((int) UIUtils.dp2px(context, 0.4f), UIUtils.getColor(context, R.color.c_E0E0E0));
            ivDivideV.setBackgroundColor(UIUtils.getColor(context, R.color.c_E0E0E0));
            gradientDrawable.setColor(color);
        } else {//当背景颜色是其他颜色，按钮背景半透明，并且带灰色描边
            gradientDrawable.setColor(UIUtils.getColor(context, R.color.c_1E000000));
            gradientDrawable.setStroke((int) UIUtils.dp2px(context, 0.4f), UIUtils.getColor(context, R.color.c_9FA2A6));
            ivDivideV.setBackgroundColor(UIUtils.getColor(context, R.color.c_9FA2A6));
        }
        gradientDrawable.setSize(getResources().getDimensionPixelSize(R.dimen.dp_86), getResources().getDimensionPixelSize(R.dimen.dp_28));
        gradientDrawable.setCornerRadius(UIUtils.dp2px(context, 20));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        llRight.setBackground(gradientDrawable);
    }

    /**
     * The dialog takes the listener as it is at this moment; a listener set afterwards does not
     * reach a dialog that already exists.
     */
    private void showDialog(Context context) {
        dialog = new WXBottomDialog(context);
        dialog.setWXClickListener(listener);
        dialog.show();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public ImageView getIvHome() {
        return ivHome;
    }

    public ImageView getIvShare() {
        return ivShare;
    }

    public LinearLayout getLlLeft() {
        return llLeft;
    }

    public RightIconRect getRightIconRect() {
        return rightIconRect;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvTitle2() {
        return tvTitle2;
    }

    /**
     * Both title views are cast to FrameLayout.LayoutParams, so their parent must be a
     * FrameLayout. Hiding the arrow gives the titles a dp_15 left margin, and showing it resets
     * the margin to 0 beside the arrow.
     */
    public void isShowBackIcon(boolean show) {
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) tvTitle.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) tvTitle2.getLayoutParams();
        if (show) {
            ivBack.setVisibility(VISIBLE);
            params1.leftMargin = 0;
            params2.leftMargin = 0;
        } else {
            ivBack.setVisibility(GONE);
            params1.leftMargin = (int) UIUtils.getDimension(getContext(), R.dimen.dp_15);
            params2.leftMargin = (int) UIUtils.getDimension(getContext(), R.dimen.dp_15);
        }
        tvTitle.setLayoutParams(params1);
        tvTitle2.setLayoutParams(params2);
    }

    /**
     * 是否展示标题栏加载进度条
     */
    public void isShowNavigationBarLoading(boolean show) {
        if (show) {
            pbTitle.setVisibility(VISIBLE);
        } else {
            pbTitle.setVisibility(GONE);
        }
    }

    public void isShowRightIcon(boolean show) {
        if (show) {
            llRight.setVisibility(VISIBLE);
        } else {
            llRight.setVisibility(GONE);
        }
    }

    public void isShowTitleBarView(boolean show) {
        if (show) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * click() runs on every path, and with no listener it does nothing.
     */
    @Override
    public void onClick(View v) {
        int action = WXClickAction.CLICK_OTHERS;
        int id = v.getId();
        if (id == R.id.iv_arrow) {
            if (listener != null) {
                action = WXClickAction.TITLE_BAR_LEFT_BACK;
            } else {
                // Back with no listener finishes the Activity, and the click(CLICK_OTHERS) that
                // follows has no listener to reach.
                if (activity!=null) {
                    activity.finish();
                }
            }
        } else if (id == R.id.iv_share) {
            // Share opens the bottom dialog first, then reports TITLE_BAR_RIGHT_SHARE to the
            // listener.
            showDialog(v.getContext());
            action = WXClickAction.TITLE_BAR_RIGHT_SHARE;
        } else if (id == R.id.iv_home) {
            action = WXClickAction.TITLE_BAR_RIGHT_HOME;
        }
        click(action);
    }

    /**
     * The framework calls this after the bar itself is inflated from XML; a bar built only in code
     * never runs it, so getRightIconRect stays null there.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Posted so the capsule's bounds are read after it has been laid out. The null check keeps
        // the first measurement, and the capsule is hidden only after its size is recorded.
        llRight.post(() -> {
            if (rightIconRect == null) {
                rightIconRect = new RightIconRect();
                rightIconRect.width = llRight.getWidth();
                rightIconRect.height = llRight.getHeight();
                rightIconRect.left = llRight.getLeft();
                rightIconRect.right = llRight.getRight();
                rightIconRect.top = llRight.getTop();
                rightIconRect.bottom = llRight.getBottom();
            }
            isShowRightIcon(false);
        });
    }

    /**
     * 标题栏-设置标题栏背景颜色
     */
    public void setBackgroundBarColor(String strokeColor) {
        // A string that StringUtils.isColor rejects changes nothing, so the previous theme color
        // stays.
        if (StringUtils.isColor(strokeColor)) {
            setThemeColor(getContext(), StringUtils.parseColor(strokeColor));
        }
    }

    public void setBackgroundBarColor(@ColorRes int res) {
        setThemeColor(getContext(), getContext().getResources().getColor(res));
    }

    public void setBackgroundBarIntColor(int color) {
        setThemeColor(getContext(), color);
    }

    /**
     * 设置右侧图形框
     */
    public void setRightIconView(View view) {
        // Null is ignored; otherwise every child of the capsule is removed and its background
        // cleared before the view is added.
        if (view != null) {
            llRight.removeAllViews();
            llRight.setBackground(null);
            llRight.addView(view);
        }
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so this cannot clear the title; both views get the
        // same text.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        ViewUtils.setText(tvTitle, title);
        ViewUtils.setText(tvTitle2, title);
    }

    public void setTitleColor(String color) {
        if (StringUtils.isColor(color)) {
            tvTitle.setTextColor(StringUtils.parseColor(color));
            tvTitle2.setTextColor(StringUtils.parseColor(color));
        }
    }

    public void setTitleColor(@ColorRes int res) {
        tvTitle.setTextColor(tvTitle.getContext().getResources().getColor(res));
        tvTitle2.setTextColor(tvTitle.getContext().getResources().getColor(res));
    }

    public void setWXClickListener(WXClickListener clickListener) {
        listener = clickListener;
    }

    /**
     * 标题栏-设置右侧按钮背景的填充色和描边色
     */
    public void setWXRightIconColor(String fillColor, String strokeColor) {
        // Both strings must pass StringUtils.isColor or nothing changes; the drawable uses the
        // same size and radius as setThemeColor, with the caller's colors.
        if (StringUtils.isColor(fillColor) && StringUtils.isColor(strokeColor)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(StringUtils.parseColor(fillColor));
            gradientDrawable.setStroke((int) UIUtils.dp2px(getContext(), 0.4f), Color.parseColor(strokeColor));
            gradientDrawable.setSize(getResources().getDimensionPixelSize(R.dimen.dp_86), getResources().getDimensionPixelSize(R.dimen.dp_28));
            gradientDrawable.setCornerRadius(UIUtils.dp2px(getContext(), 20));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            llRight.setBackground(gradientDrawable);
        }
    }

    public void showBlackTheme(boolean showHome) {
        // getContext() is cast to Activity, so a bar created with a non-Activity context throws
        // ClassCastException here; colors are resolved through the activity field.
        StatusBarUtils.setStatusBarIconTheme(((Activity) getContext()), false);
        tvTitle.setTextColor(UIUtils.getColor(activity, R.color.black));
        tvTitle2.setTextColor(UIUtils.getColor(activity, R.color.black));
        ivHome.setImageResource(R.drawable.ic_wx_right_home_black);
        ivShare.setImageResource(R.drawable.ic_wx_right_more_black);
        // showHome swaps the back arrow for the home-button drawable, but the listener still
        // receives TITLE_BAR_LEFT_BACK for it.
        if (showHome) {
            ivBack.setImageResource(R.drawable.ic_wx_home_button_black);
        } else {
            ivBack.setImageResource(R.drawable.ic_back_black);
        }
    }

    public void showWhiteTheme(boolean showHome) {
        StatusBarUtils.setStatusBarIconTheme(((Activity) getContext()), true);
        tvTitle.setTextColor(UIUtils.getColor(activity, R.color.white));
        tvTitle2.setTextColor(UIUtils.getColor(activity, R.color.white));
        ivHome.setImageResource(R.drawable.ic_wx_right_home_white);
        ivShare.setImageResource(R.drawable.ic_wx_right_more_white);
        if (showHome) {
            ivBack.setImageResource(R.drawable.ic_wx_home_button_white);
        } else {
            ivBack.setImageResource(R.drawable.ic_back_white);
        }
    }


    public WXTitleBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WXTitleBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Pixel bounds of the capsule relative to its parent, copied once in onFinishInflate; the copy
     * is not updated if the capsule later moves or resizes.
     */
    public static class RightIconRect {
        public int bottom;
        public int height;
        public int left;
        public int right;
        public int top;
        public int width;
    }
}
