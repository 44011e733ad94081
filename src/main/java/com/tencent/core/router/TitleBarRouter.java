/*
 * Chooses and starts one title-bar transition between the current and the next page. toRouter
 * binds the held views to the given BaseAnimation and hands it both beans and the stack depth. It
 * then calls the IRouterType case that matches the pair of navigation styles. The subclass passed
 * in decides how that case animates.
 */
package com.tencent.core.router;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.base.wxstyle.WXTitleBarLayout;
import com.tencent.base.wxstyle.tab.TitlebarBean;

/**
 * 切换动画控制器:
 * 1.使用动画类实现切换控制
 * 2.（外置）使用当前页面的BaseAnimation类型赋值操作
 */
public class TitleBarRouter {
    private static final String DEFAULT="default";
    private static final String CUSTOM="custom";

    private WXTitleBarLayout titleStyle;
    private TextView tvTitle;
    private TextView tvTitle2;
    private ImageView ivBack;
    private LinearLayout llLeft;

    public TitleBarRouter(WXTitleBarLayout titleStyle, TextView tvTitle, TextView tvTitle2, ImageView ivBack, LinearLayout llLeft) {
        this.titleStyle = titleStyle;
        this.tvTitle = tvTitle;
        this.tvTitle2 = tvTitle2;
        this.ivBack = ivBack;
        this.llLeft = llLeft;
    }

    public void toRouter(BaseAnimation animationBase, TitlebarBean currentTitlebar, TitlebarBean nextTitlebar, int currentStackLength){

        animationBase.setAnimationView(titleStyle,tvTitle,tvTitle2,ivBack,llLeft);
        //设置切换动画的固定数据
        animationBase.setTitleBarData(currentTitlebar,nextTitlebar,currentStackLength);

        // Despite the names, the first value is the current page's style and the second is the
        // next page's. For example, current "custom" with next "default" calls
        // firstNoneSecondHasTb. Two custom styles, or any other value, match no branch, so nothing
        // animates although views and data are still bound. A null style on the current bean
        // throws at the first equals call.
        String nextPageNavigationStyle=currentTitlebar.navigationStyle;
        String prevPageNavigationStyle=nextTitlebar.navigationStyle;

        if(nextPageNavigationStyle.equals(DEFAULT)&&prevPageNavigationStyle.equals(DEFAULT)){
            //1.背景空--》动画展示
            //2.backIcon--》动画显示
            //3.title-》动画显示
            animationBase.bothHasTb();
        }else if(nextPageNavigationStyle.equals(CUSTOM)&&prevPageNavigationStyle.equals(DEFAULT)){
            //1.背景色--》动画显示
            //2.backIcon--》动画显示
            //3.title-》动画显示
            animationBase.firstNoneSecondHasTb();
        }else if(nextPageNavigationStyle.equals(DEFAULT)&&prevPageNavigationStyle.equals(CUSTOM)){
            //1.背景空-消失（渐变消失）
            //2.backIcon-消失（渐变消失）
            //3.title-消失（渐变消失）
            animationBase.firstHasSecondNoneTb();
        }

    }

}
