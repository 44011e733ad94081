/*
 * Navigation with no slide, where the bar is updated in place. Only the case where both pages have
 * default bars animates, with a 200 ms color blend.
 */
package com.tencent.core.router;

/**
 * 导航：
 */
public class Navigate extends BaseAnimation implements IRouterType{

    @Override
    public void bothHasTb() {
        /*
        1.宿主titleBar是default模式，子页面titleBar也是default模式
        1.动画--
        1.titleBar的颜色填充和退出，Title切换
         */
        // 2.titleBar切换，颜色渐变
        setSingTitleText(endTitleBar);

        //1.背景颜色迅速变成下一个页面
        navBarColorAnimation(startColor,endColor,200);
    }
    @Override
    public void firstNoneSecondHasTb() {
        /*
        1.宿主titleBar是custom模式，子页面titleBar是default模式
        显示默认titleBar,复位平移,处理title
         */

        showTitleBarStyle(endTitleBar.navigationBarBackgroundColor);
        // Clears any translation a previous slide left on the left container, because this case
        // shows the bar without animating it.
        llLeft.setTranslationX(0);

        setSingTitleText(endTitleBar);


    }
    @Override
    public void firstHasSecondNoneTb() {
        /*
        1.宿主titleBar是default模式，子页面titleBar是custom模式
        隐藏titleBar处理
         */
        hiddenTitleBarStyle();

    }
}
