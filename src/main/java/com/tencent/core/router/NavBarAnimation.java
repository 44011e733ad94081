/*
 * Forward transition played while a new page slides in. The next title goes into the second title
 * view while the bar color blends and the left container slides in. A move to a custom page fades
 * the bar out instead.
 */
package com.tencent.core.router;

import android.view.View;

public class NavBarAnimation extends BaseAnimation implements IRouterType{

    @Override
    public void bothHasTb() {
        /*
        1.宿主titleBar是default模式，子页面titleBar也是default模式
        1.动画--
        1.titleBar的颜色填充和退出，Title切换
        2.子页面进-左移动画
         */
        //        2.titleBar切换，颜色渐变
        setSingTitleText2(endTitleBar);

        navBarColorAnimation(startColor, endColor, TIME);
        navBarTranslationXAnimation(true);
    }

    @Override
    public void firstNoneSecondHasTb() {
        /*
        1.宿主titleBar是custom模式，子页面titleBar是default模式
         */
        navBarColorAnimation(startColor,endColor,TIME);
        //定制版情况下，获取第二个标题
        setSingTitleText2(endTitleBar);
        navBarTranslationXAnimation(true);
    }

    @Override
    public void firstHasSecondNoneTb() {
        /*
       1.背景空-消失（渐变消失）
       2.backIcon-消失
       3.title-消失
         */
        navBarAlphaAnimation(1.0f,0.0f);
        // The title and back icon are hidden at once, not faded, while the bar alpha fades over
        // TIME.
        tvTitle.setVisibility(View.INVISIBLE);
        titleStyle.isShowBackIcon(false);
    }
}
