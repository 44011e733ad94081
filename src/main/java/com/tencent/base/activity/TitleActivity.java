package com.tencent.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.base.R;
import com.tencent.base.base.BaseFragment;
import com.tencent.base.wxstyle.WXTitleBarLayout;

/**
 * Hosts one fragment under a title bar. The fragment is named by the extra "extra_class" (a class
 * name, or a route through the router), the title by "extra_title", its arguments by
 * "extra_bundle".
 */
@Route(path = "/base/TitleActivity")
public class TitleActivity extends BaseActivity {

    private WXTitleBarLayout titleLayout;
    private Fragment fragment;
    /**
     * False by default: this page swipes back only when set to true before onPostCreate.
     */
    private boolean swipeBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new WXTitleBarLayout(this);
        // BaseFragment.hiddenTitleLayout finds the bar by this id.
        titleLayout.setId(R.id.wx_title_layout);
        titleLayout.setTitle(intent.getStringExtra("extra_title"));
        root.addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fl_layout);
        // Height 0 with weight 1, so the content fills what the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the fragment itself; adding a new one
            // would stack a second copy.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fl_layout);
            return;
        }
        String name = intent.getStringExtra("extra_class");
        try {
            // A name starting with "/" is a route; anything else must be a class with a public
            // no-argument constructor. A missing "extra_class" throws NullPointerException here.
            fragment = name.startsWith("/") ? (Fragment) ARouter.getInstance().build(name).navigation()
                    : (Fragment) Class.forName(name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no fragment " + name, e);
        }
        // Null when "extra_bundle" is absent.
        fragment.setArguments(intent.getBundleExtra("extra_bundle"));
        getSupportFragmentManager().beginTransaction().add(R.id.fl_layout, fragment).commit();
    }

    /**
     * Replaces the icons on the right of the title bar.
     */
    public void setRightIconView(View view) {
        titleLayout.setRightIconView(view);
    }

    public void setSwipeBack(boolean swipeBack) {
        this.swipeBack = swipeBack;
    }

    @Override
    public boolean isSwipeBack() {
        return swipeBack;
    }

    /**
     * The fragment gets the results of screens started from this activity.
     */
    @Override
    protected void onActivityResultWithoutListener(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results started without a listener reach the fragment.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fragment finishes first, so it can set the result.
     */
    @Override
    public void finish() {
        // Runs before super.finish, so a result the fragment sets is delivered with the finish.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).finish();
        }
        super.finish();
    }
}
