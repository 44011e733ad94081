/*
 * Builds a horizontal tab bar from a TabBean. setData stores the bar colors, border style and tab
 * list, then rebuilds the children. It inflates one AppRadioButton per entry with equal width and
 * fills each with text and a two-state icon. It also styles a divider view supplied by the caller.
 * Icons come from http URLs or base64 PNG data URIs through Glide, or otherwise from app assets
 * under "preview/". Later calls can update one tab, restyle colors and border, or toggle a dot or
 * number badge by index, relying on the children setData created.
 */
package com.tencent.base.wxstyle.tab;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.base.R;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.UIUtils;
import com.tencent.base.util.ViewUtils;
import com.tencent.base.wxstyle.tab.TabBean.TabListBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * window窗口使用类
 */
public class AppRadioGroup extends RadioGroup {

    /**
     * Unchecked text color; applied only together with selectedColor, when both are non-empty.
     */
    public String color_2;
    public String selectedColor;
    public String backgroundColor;
    public String borderStyle;
    /**
     * Tab entries; entry i always describes child i, whose view id is also i.
     */
    private ArrayList<TabListBean> list;
    /**
     * Square bounds in pixels given to every icon; setCompoundDrawables draws nothing sized
     * without explicit bounds.
     */
    private final int drawableSize = UIUtils.dp2px(getContext(), 22);
    private final int drawablePadding = UIUtils.dp2px(getContext(), 2);
    /**
     * Divider owned by the caller and only recolored here; it stays null until setData runs.
     */
    private View tabDivide;

    public AppRadioGroup(Context context) {
        super(context);
    }

    public AppRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Relies on initView having just created exactly list.size() children, so list.get(i) lines up
     * with getChildAt(i).
     */
    private void initData() {
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            TabListBean data = list.get(i);
            AppRadioButton button = (AppRadioButton) getChildAt(i);
            setRadioButton(button, data);
        }
    }

    /**
     * 加载图片，先加载未选中状态的图片，再加载选中状态的图片
     */
    private void loadImage(Object normalImage, Object selectedImage, StateListDrawable stateListDrawable, AppRadioButton button) {

        // Asynchronous and chained: the selected image is requested only after the normal one
        // arrives. If the normal image fails, the error drawable goes to onLoadFailed, which only
        // logs, so the button gets no icon and the selected image is never loaded.
        Glide.with(getContext())
                .load(normalImage)
                .error(R.drawable.shape_circle_tab_default)
                .into(new SimpleTarget<Drawable>() {


                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        if (resource == null) {
                            return;
                        }

                        // A negative state attribute matches when the button is not checked.
                        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, resource);

                        Glide.with(getContext())
                                .load(selectedImage)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);

                                        // Falls back to the plain normal drawable, so the icon no
                                        // longer changes with the checked state.
                                        resource.setBounds(0, 0, drawableSize, drawableSize);
                                        button.setCompoundDrawables(null, resource, null, null);
                                        LogUtils.d("selectedIconPath加载失败：");
                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                        if (resource == null) {
                                            return;
                                        }

                                        // Both states are now present, so the button's icon
                                        // follows its checked state.
                                        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, resource);
                                        stateListDrawable.setBounds(0, 0, drawableSize, drawableSize);
                                        button.setCompoundDrawables(null, stateListDrawable, null, null);

                                    }
                                });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LogUtils.d("iconPath加载失败：");
                    }
                });


    }

    /**
     * Prefixes the paths in the bean itself, so a second call with the same bean reads
     * "preview/preview/..." for an entry such as "home.png".
     */
    private void loadLocalImage(TabListBean rgButton, StateListDrawable stateListDrawable, AppRadioButton button) {

        rgButton.iconPath = "preview/" + rgButton.iconPath;
        rgButton.selectedIconPath = "preview/" + rgButton.selectedIconPath;

        try {
            // Read synchronously on the calling thread; an IOException from either file skips both
            // states, leaving the button without an icon and only printing the stack trace.
            InputStream normalPath = getResources().getAssets().open(rgButton.iconPath); //基于放在assets目录下的文件，可以以流的方式获取
            InputStream selectedPath = getResources().getAssets().open(rgButton.selectedIconPath);
            //转Drawable
            Drawable normalTabDrawable = Drawable.createFromStream(normalPath, null);
            Drawable selectedTabDrawable = Drawable.createFromStream(selectedPath, null);

            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, normalTabDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectedTabDrawable);

            stateListDrawable.setBounds(0, 0, drawableSize, drawableSize);

            button.setCompoundDrawables(null, stateListDrawable, null, null);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // 主要处理radiobutton，将相应的资源进行加载
    private void setRadioButton(AppRadioButton button, TabListBean rgButton) {

        // Text is always set; the icon branch below needs both paths to be of the same kind.
        ViewUtils.setText(button, rgButton.text);

        // A text-only tab gets the larger 16sp size and returns before touching drawables, so any
        // icon the button already had stays.
        if (TextUtils.isEmpty(rgButton.iconPath)) {
            button.setTextSize(16); //放大字体
            return;
        }

        button.setTextSize(11);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Both paths must match the same prefix; a mixed pair, such as an http normal icon with a
        // base64 selected icon, falls through to the asset branch.
        if (rgButton.iconPath.startsWith("http") && rgButton.selectedIconPath.startsWith("http")) {
            loadImage(rgButton.iconPath, rgButton.selectedIconPath, stateListDrawable, button);
        } else if (rgButton.iconPath.startsWith("data:image/png;base64") && rgButton.selectedIconPath.startsWith("data:image/png;base64")) {
            // The prefix check omits the comma but the stripped text includes it, leaving only the
            // base64 payload; the decoded Bitmaps are then handed to Glide as the load model.
            byte[] dataNormal = Base64.decode(rgButton.iconPath.replace("data:image/png;base64,", ""), Base64.DEFAULT);
            byte[] dataSelect = Base64.decode(rgButton.selectedIconPath.replace("data:image/png;base64,", ""), Base64.DEFAULT);
            loadImage(BitmapFactory.decodeByteArray(dataNormal, 0, dataNormal.length),
                    BitmapFactory.decodeByteArray(dataSelect, 0, dataSelect.length),
                    stateListDrawable, button);
        } else { //直接给出路径
            loadLocalImage(rgButton, stateListDrawable, button);
        }
    }

    /**
     * 动态加载Button数量
     */
    private void initView() {
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        // Clears the old tabs so a repeated setData rebuilds the bar instead of appending.
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        setVisibility(VISIBLE);

        for (int i = 0; i < list.size(); i++) {
            // Inflated without a parent; addView then assigns RadioGroup's default params, a
            // LinearLayout.LayoutParams subclass, which is what the cast below depends on.
            final AppRadioButton viewItemIndex = (AppRadioButton) LayoutInflater.from(getContext()).inflate(R.layout.tab_bar_wx_item, null);
            // Ids 0..n-1 let RadioGroup track the checked tab and let callers address tabs by list
            // index.
            viewItemIndex.setId(i);
            addView(viewItemIndex);
        }

        // 每个children加上平均分
        for (int i = 0; i < getChildCount(); i++) {
            AppRadioButton view = (AppRadioButton) getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Weight 1 with zero width splits the bar evenly: four tabs each take a quarter of the
            // width.
            params.weight = 1.0F;
            params.width = 0;
            params.gravity = Gravity.CENTER;

            view.setLayoutParams(params);

            // Without both colors the buttons keep the text color from the inflated layout.
            if (!TextUtils.isEmpty(color_2) && !TextUtils.isEmpty(selectedColor)) {
                view.setTextColor(UIUtils.getCheckedColorStateList(selectedColor, color_2));
            }
        }
        if (!TextUtils.isEmpty(backgroundColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    /**
     * Only "black" and "white" change the divider; null or any other value leaves it as it was. A
     * recognised value needs tabDivide set, which setData does.
     */
    public void setBorderColor() {

        if (borderStyle != null) {
            if (borderStyle.equals("black")) {
                tabDivide.setBackgroundColor(Color.parseColor("#ececec"));
                tabDivide.setVisibility(VISIBLE);
            } else if (borderStyle.equals("white")) {
                tabDivide.setBackgroundResource(R.color.white);
                tabDivide.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A null bean is ignored and the previous tabs stay. The order matters: children must exist
     * before initData fills them.
     */
    public void setData(TabBean bean, View tabDivide) {
        if (bean == null) {
            return;
        }

        this.list = bean.tabList;
        this.color_2 = bean.color;
        this.selectedColor = bean.selectedColor;
        this.backgroundColor = bean.backgroundColor;
        this.borderStyle = bean.borderStyle;
        this.tabDivide = tabDivide;

        initView();
        initData();
        setBorderColor();
    }

    /**
     * 显示小红点
     */
    public void showRedPoint(int index, boolean visibleOrGone) {
        // Acts only on the child at index; an index outside 0..childCount-1 changes nothing.
        for (int i = 0; i < getChildCount(); i++) {
            if (index == i) {
                AppRadioButton radioButton = (AppRadioButton) getChildAt(i);
                ((AppRadioButton) radioButton).setShowSmallDot(visibleOrGone);
            }
        }
    }

    /**
     * 显示数字
     */
    public void showRedText(int index, String text, boolean visibleOrGone) {

        // The same index lookup as showRedPoint, but drives the numeric badge with the given text.
        for (int i = 0; i < getChildCount(); i++) {
            if (index == i) {
                AppRadioButton radioButton = (AppRadioButton) getChildAt(i);
                ((AppRadioButton) radioButton).setNumberDot(visibleOrGone, text);
            }
        }
    }

    /**
     * 单个更新radiobutton
     */
    public void upRadioButton(TabListBean rgButton, int index) {
        // Replaces that tab's text and icons only; the stored list keeps the old entry.
        if (getChildCount() == 0 || rgButton == null)
            return;

        for (int i = 0; i < getChildCount(); i++) {
            if (index == i) {
                AppRadioButton radioButton = (AppRadioButton) getChildAt(i);
                setRadioButton(radioButton, rgButton);
            }
        }
    }


    /**
     * 将整体数据都改掉
     */
    public void upRadioGroupData(TabBean tabBean) {
        // Colors and the border change but icons and text do not; a null borderStyle leaves the
        // border as it was.
        if (getChildCount() == 0 || tabBean == null)
            return;

        // Text colors change only when both colors are non-empty, as in initView.
        for (int i = 0; i < getChildCount(); i++) {
            AppRadioButton view = (AppRadioButton) getChildAt(i);
            if (!TextUtils.isEmpty(tabBean.color) && !TextUtils.isEmpty(tabBean.selectedColor)) {
                view.setTextColor(UIUtils.getCheckedColorStateList(tabBean.selectedColor, tabBean.color));
            }
        }
        if (!TextUtils.isEmpty(tabBean.backgroundColor)) {
            setBackgroundColor(Color.parseColor(tabBean.backgroundColor));
        }

        borderStyle = tabBean.borderStyle;
        setBorderColor(); //设置边框颜色
    }
}
