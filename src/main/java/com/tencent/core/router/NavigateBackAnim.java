/*
 * Backward transition gated by a flag. Every case does nothing until setBack(true) is called, and
 * the flag keeps its value for later calls. Once it is set, each case slides or fades the bar and
 * shows the end bean's title.
 */
package com.tencent.core.router;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 后退：
 */
public class NavigateBackAnim extends BaseAnimation implements IRouterType {

    private boolean isBack;
    /**
     * Starting alpha for the title fade in firstHasSecondNoneTb, so the title fades from 0.2 to 0
     * rather than from full opacity.
     */
    private float currentTitleAlpha=0.2f;
    public String type="";
    @Override
    public void bothHasTb() {
        /*
        1.宿主titleBar是default模式，子页面titleBar也是default模式
        1.动画--
        1.titleBar的颜色填充和退出，Title切换
        2.子页面平移动画
         */
        // 2.titleBar切换，颜色渐变
        if(this.isBack){
            navBarColorAnimation(startColor,endColor,TIME);
            navBarTranslationXAnimation(false,new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setSingTitleText(endTitleBar);
                }
            });
        }
    }
    @Override
    public void firstNoneSecondHasTb() {
        /*
        1.宿主titleBar是custom模式，子页面titleBar是default模式
         */
        if(this.isBack){
            titleStyle.setAlpha(1.0f);
            // The start title shows in tvTitle2 during the slide. When the slide ends, the end
            // title replaces it in tvTitle.
            setSingTitleText2(startTitleBar);
            navBarTranslationXAnimation(false,new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setSingTitleText(endTitleBar);
                }
            });
        }
    }
    @Override
    public void firstHasSecondNoneTb() {
        /*
        1.宿主titleBar是default模式，子页面titleBar是custom模式
         */
        if(this.isBack){
            setSingTitleText(startTitleBar);
            // A target color of 0 fades the bar to transparent and asks it to hide on every frame.
            // The title fade runs 700 ms, which is 200 ms longer than the color fade.
            navBarColorAnimation(startColor,0,TIME);
            titleAnimation(tvTitle,currentTitleAlpha,0.0f,TIME);
        }
    }

    public void setBack(boolean isBack) {
        this.isBack = isBack;
    }


}
