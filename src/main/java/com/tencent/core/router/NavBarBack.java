/*
 * Backward transition that slides the left container out to the right in every case. Where the
 * target has a default bar, its title is set only after the slide ends.
 */
package com.tencent.core.router;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 后退：场景和导航动画类似，但是标题的切换在平移动画结束后执行
 */
public class NavBarBack extends BaseAnimation{
    @Override
    public void bothHasTb() {
        /*
        1.宿主titleBar是default模式，子页面titleBar也是default模式
        1.动画--
        1.titleBar的颜色填充和退出，Title切换
        2.子页面平移动画
         */
        // 2.titleBar切换，颜色渐变
        //方向由end--》start
        navBarColorAnimation(endColor,startColor,TIME);
        // Colors blend from endColor back to startColor, the reverse of the forward transition.
        navBarTranslationXAnimation(false,new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSingTitleText(startTitleBar);
            }
        });
    }

    @Override
    public void firstNoneSecondHasTb() {
        /*
        1.宿主titleBar是custom模式，子页面titleBar是default模式
         */
        //1.消失结合title显隐动画

        showTitleBarStyle(endTitleBar.navigationBarBackgroundColor);//目标色
        // The bar is painted in the end color at full alpha and then faded out. With no listener,
        // the back icon is left unchanged after the slide.
        navBarAlphaAnimation(1.0f,0.0f);

        navBarTranslationXAnimation(false);

    }

    @Override
    public void firstHasSecondNoneTb() {
        /*
        1.宿主titleBar是default模式，子页面titleBar是custom模式
         */
//        显示出来并且添加动画
        showTitleBarStyle(startTitleBar.navigationBarBackgroundColor);//目标样式
        // The mirror of the case above: the bar is painted in the start color and faded in from
        // transparent.
        navBarAlphaAnimation(0.0f,1.0f);
        navBarTranslationXAnimation(false,new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSingTitleText(startTitleBar);
            }
        });
    }

}
