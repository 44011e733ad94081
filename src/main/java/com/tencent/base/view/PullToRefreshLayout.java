/*
 * Sets a fixed pull-to-refresh feel on SmartRefreshLayout: drag rate, how far the header can be
 * over-pulled, rebound time and a grey primary color. It also exposes the library's protected
 * load-more and refresh switches for reading.
 */
package com.tencent.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.base.R;

public class PullToRefreshLayout extends SmartRefreshLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDragRate(1f);
        // The header can be pulled to four times its height, and it springs back over 600 ms.
        setHeaderMaxDragRate(4);
        setReboundDuration(600);
        setPrimaryColors(getContext().getResources().getColor(R.color.c_ECECEC));
    }


    /**
     * Read-only views of the superclass flags, which have no public getter here.
     */
    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }
}
