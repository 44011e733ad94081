/*
 * Holds the shared views, page data and animation helpers that each title-bar transition subclass
 * combines into its three IRouterType cases. A caller first binds the views with setAnimationView,
 * which also derives the context and screen width. It then supplies the current and next
 * TitlebarBean with setTitleBarData, which parses their background colors, and only after both
 * calls may a case method run. The helpers fade the bar's alpha or color, slide the left container
 * sideways, fade the title and back icon, and choose which of the two title views is shown.
 */
package com.tencent.core.router;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.base.util.StringUtils;
import com.tencent.base.wxstyle.WXTitleBarLayout;
import com.tencent.base.wxstyle.tab.TitlebarBean;
import com.tencent.core.activity.WebViewActivity;
import com.tencent.core.adapter.ConfigViewAdapter;
import com.tencent.core.util.ScreenUtils;

/**
 * 切换动画场景
 */

public abstract  class BaseAnimation  implements IRouterType {

    /**
     * Default duration in milliseconds for bar alpha and color animations. TITLE_TIME, half of it,
     * times the horizontal slide.
     */
    public static final int TIME=500;
    public static final int TITLE_TIME=250;

    public Context context;
    /**
     * Bean for the current page. endTitleBar is the bean for the next page, and setTitleBarData
     * sets both together.
     */
    public TitlebarBean startTitleBar;
    public TitlebarBean endTitleBar;
    /**
     * Page stack depth, used when a slide with a listener ends: 1 hides the back icon and any
     * other value shows it.
     */
    public int currentStackLength;
    /**
     * Packed ARGB ints parsed from the two beans' background colors.
     */
    public int startColor;
    public int endColor;
    public int screenWidth;

    public ImageView ivBack;
    public LinearLayout llLeft;
    public WXTitleBarLayout titleStyle;
    public TextView tvTitle;
    public TextView tvTitle2;
    /**
     * 显示之前的titleBar
     *
     */
    public void showTitleBarStyle() {
        // Resetting alpha to 1 undoes any earlier fade, so the bar is fully opaque before a new
        // color is applied.
        titleStyle.setAlpha(1.0f);
        titleStyle.isShowTitleBarView(true);
    }
    /**
     * 显示之前的titleBar
     *
     */
    public void showTitleBarStyle(String color) {
        showTitleBarStyle();
        titleStyle.setBackgroundBarColor(color);
    }
    /**
     *
     * 显示之前的titleBar
     *
     * @param color
     */
    public void showTitleBarStyle(int color) {
        showTitleBarStyle();
        titleStyle.setBackgroundBarIntColor(color);
    }
    public void hiddenTitleBarStyle() {
        titleStyle.setAlpha(0.0f);
        titleStyle.isShowTitleBarView(false);
    }
    /**
     * navBar Bar的背景alpha渐变动画
     * @param from
     * @param to
     */
    public void navBarAlphaAnimation(float from,float to){
        // Alpha is set to from before the animator starts, so the bar does not show its old alpha
        // before the first frame.
        titleStyle.setAlpha(from);
        titleStyle.isShowTitleBarView(true);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            float alpha = (float) valueAnimator1.getAnimatedValue();
            titleStyle.setAlpha(alpha);
        });
        valueAnimator.setDuration(TIME);
        valueAnimator.start();
    }
    /**
     *
     * navBar颜色渐变动画
     * @param from
     * @param to
     */
    public void navBarColorAnimation(int from,int to,int time){

        //初始化
        showTitleBarStyle(from);

        // ArgbEvaluator blends each channel, alpha included, so a target of 0 fades toward full
        // transparency.
        ValueAnimator valueAnimator=ValueAnimator.ofObject(new ArgbEvaluator(),from,to);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int color= (int) valueAnimator1.getAnimatedValue();
            titleStyle.setBackgroundBarIntColor(color);
            // A target of 0 asks the bar to hide on every frame, starting with the first one.
            if(to==0){
                titleStyle.isShowTitleBarView(false);
            }
        });
        valueAnimator.setDuration(time);
        valueAnimator.start();
    }

    /**
     * 平移动画
     * @param forward
     */
    public void navBarTranslationXAnimation(boolean forward){
        navBarTranslationXAnimation(forward,null);
    }

    public void navBarTranslationXAnimation(boolean forward,AnimatorListenerAdapter listener){
        // Forward slides the left container in from the right edge to rest, e.g. 1080 to 0 on a
        // 1080-pixel-wide screen. Backward swaps the ends, so it runs from 0 out to 1080. The
        // context must be an Activity.
        int from=ScreenUtils.getScreenWidth((Activity) context);
        int to=0;
        if(!forward){
            int temp=from;
            from=to;
            to=temp;
        }
        ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(llLeft, "translationX",from,to);
        // The end hook runs only when a listener is passed, so the translation reset and back-icon
        // update below happen only for such callers. The caller's own onAnimationEnd runs after
        // them.
        if (listener!=null){
             objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    llLeft.setTranslationX(0);//1.通过property设置属性动画后，无论最后通过addUpdateListener重新设置ui，源头依然使用property设置补间式动画，影响下次平移效果。2.其他getAnimatedValue方式实现的方式依然不行
                    if (currentStackLength == 1) {
                        titleStyle.isShowBackIcon(false);
                    } else {
                        titleStyle.isShowBackIcon(true);
                    }
                    listener.onAnimationEnd(animation);
                }
            });
        }
        objectAnimator.setDuration(TITLE_TIME);
        objectAnimator.start();
    }
    public void titleAnimation(TextView tvTitle,float from,float to,int time){
        ValueAnimator valueAnimatorTitleShow = ValueAnimator.ofFloat(from, to);
        valueAnimatorTitleShow.addUpdateListener(valueAnimator2 -> {
            float alphaTitle = (float) valueAnimator2.getAnimatedValue();
            tvTitle.setAlpha(alphaTitle);
        });
        // The fade lasts 200 ms longer than requested, so TIME gives 700 ms.
        valueAnimatorTitleShow.setDuration(time+200);
        valueAnimatorTitleShow.start();
    }
    public void ivBackAnimation(float from,float to,int time){
        ivBackAnimation(this.ivBack,from,to,time);
    }
    public void ivBackAnimation(ImageView ivBack,float from,float to,int time){
        // Made visible first so that a fade-in can show. The update listener then switches
        // visibility on every frame.
        ivBack.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimatorIv = ValueAnimator.ofFloat(from, to);
        valueAnimatorIv.addUpdateListener(valueAnimator2 -> {
            float alphaIv = (float) valueAnimator2.getAnimatedValue();
            ivBack.setAlpha(alphaIv);
            if(alphaIv==0f){
                //Alpha为0，依然占用响应事件，需要关闭响应事件
                ivBack.setVisibility(View.INVISIBLE);
            }else {
                ivBack.setVisibility(View.VISIBLE);
            }
        });
        valueAnimatorIv.setDuration(time);
        valueAnimatorIv.start();
    }
    /**
     * tvTitle shows the bean's title and tvTitle2 is removed from layout. setSingTitleText2 does
     * the reverse, so one title view is visible after either call.
     */
    public void setSingTitleText(TitlebarBean titlebarBean) {
        setTitleText(tvTitle, titlebarBean, true);
        tvTitle2.setVisibility(View.GONE);
    }

    public void setSingTitleText2(TitlebarBean titlebarBean) {
        setTitleText(tvTitle2, titlebarBean, true);
        tvTitle.setVisibility(View.GONE);
    }
    public void setTitleBarData(TitlebarBean  startTitleBar,TitlebarBean endTitleBar,int stackLength){
        this.startTitleBar=startTitleBar;
        this.endTitleBar=endTitleBar;
        this.currentStackLength=stackLength;
        // Colors are parsed once here, so every later animation on this instance uses the same
        // start and end values.
        startColor=StringUtils.parseColor(startTitleBar.navigationBarBackgroundColor);
        endColor=StringUtils.parseColor(endTitleBar.navigationBarBackgroundColor);
    }
    public void setAnimationView(WXTitleBarLayout titleStyle, TextView tvTitle, TextView tvTitle2, ImageView ivBack, LinearLayout llLeft){
        this.titleStyle=titleStyle;
        this.tvTitle=tvTitle;
        this.tvTitle2=tvTitle2;
        this.ivBack=ivBack;
        this.llLeft=llLeft;
        // The context comes from the title bar view. Later helpers cast it to Activity and, when a
        // text style is set, to WebViewActivity.
        context=titleStyle.getContext();
        screenWidth= ScreenUtils.getScreenWidth((Activity) context);
    }

    /**
     * Visibility and alpha are set together, so a later alpha fade starts from a matching state.
     */
    public void setTitleText(TextView textView, TitlebarBean titlebarBean, boolean visible) {
        if (visible) {
            textView.setVisibility(View.VISIBLE);
            textView.setAlpha(1.0f);
        } else {
            textView.setVisibility(View.INVISIBLE);
            textView.setAlpha(0.0f);
        }
        textView.setText(titlebarBean.navigationBarTitleText);

        // Only "black" and "white" change the theme, keyed by the bean's page path. An empty style
        // or any other value leaves the theme as it is.
        if (!TextUtils.isEmpty(titlebarBean.navigationBarTextStyle)) {
            WebViewActivity activity = (WebViewActivity) context;
            ConfigViewAdapter indicator = activity.getConfigViewAdapter();
            if (titlebarBean.navigationBarTextStyle.equals("black")) {
                indicator.setTheme("black", titlebarBean.pagePath);
            } else if (titlebarBean.navigationBarTextStyle.equals("white")) {
                indicator.setTheme("white", titlebarBean.pagePath);
            }
        }
    }

}
