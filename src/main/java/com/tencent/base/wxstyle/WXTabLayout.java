/*
 * Wraps the radio-group tab bar and the divider view inflated from tab_bar_wx. Tabs are the
 * group's children, addressed by index. Changes to data, style, red dots and badge text are
 * delegated to AppRadioGroup, and selection changes reach callers through the group's
 * checked-change listener. Each constructor calls init, so the view fields are bound before any
 * public method is used.
 */
package com.tencent.base.wxstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.tencent.base.R;
import com.tencent.base.wxstyle.tab.AppRadioButton;
import com.tencent.base.wxstyle.tab.AppRadioGroup;
import com.tencent.base.wxstyle.tab.TabBean;

public class WXTabLayout extends LinearLayout {

    private Context context;
    private AppRadioGroup radioGroup;
    private View tabDivide;

    public WXTabLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this
     * LinearLayout and findViewById can reach them.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tab_bar_wx, this, true);
        radioGroup = findViewById(R.id.radio_group);
        tabDivide = findViewById(R.id.tab_divide);
    }

    public int getTabCount() {
        return radioGroup.getChildCount();
    }

    /**
     * An index at or past the tab count returns false; each child is cast to AppRadioButton, so
     * the group must hold only such buttons.
     */
    public boolean isSelectTab(int index) {
        if (index < getTabCount()) {
            AppRadioButton radioButton = (AppRadioButton) radioGroup.getChildAt(index);
            return radioButton.isChecked();
        }
        return false;
    }

    public void isShowDivide(boolean show) {
        if (show) {
            tabDivide.setVisibility(VISIBLE);
        } else {
            tabDivide.setVisibility(GONE);
        }
    }

    /**
     * GONE also frees the bar's space, and requestLayout asks the hierarchy to remeasure.
     */
    public void isShowTabView(boolean show) {
        if (show) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        requestLayout();
    }

    /**
     * An index at or past the tab count is ignored: with three tabs, selectTab(3) does nothing,
     * while selectTab(2) checks the last tab.
     */
    public void selectTab(int index) {
        if (index < getTabCount()) {
            AppRadioButton radioButton = (AppRadioButton) radioGroup.getChildAt(index);
            radioButton.setChecked(true);
        } 
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        radioGroup.setOnCheckedChangeListener(listener);
    }

    public void setTabData(TabBean tabBean) {
        radioGroup.setData(tabBean, tabDivide);
    }

    public void showRedPoint(int index, boolean show) {
        radioGroup.showRedPoint(index, show);
    }

    public void showRedText(int index, String text, boolean isShowText) {
        radioGroup.showRedText(index, text, isShowText);
    }

    public void updateTabDate(TabBean.TabListBean tabListBean, int index) {
        radioGroup.upRadioButton(tabListBean, index);
    }

    /**
     * @param tabBean 颜色、背景值
     */
    public void updateTabStyle(TabBean tabBean) {
        radioGroup.upRadioGroupData(tabBean);
    }


    public WXTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WXTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
