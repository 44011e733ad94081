/*
 * Reuses the WebViewActivity page but lets each launch intent decide whether it is a WeDa app,
 * passing the intent's url to the WeDa config or loading it straight into the web view.
 */
package com.tencent.core.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.base.wxstyle.WXTitleBarLayout;
import com.tencent.core.R;
import com.tencent.core.weda.WeDaConfig;

/**
 * Opens "extra_url": a WeDa app when "extra_is_we_da" is set, else a plain web page titled
 * "extra_title"; "extra_contain_title_aar" false hides the title bar.
 */
public class H5Activity extends EventActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title bar can be found only after super.onCreate has built the layout, which also
        // calls the overrides of initWeDaConfig and isLoadWeDa below.
        super.onCreate(savedInstanceState);
        WXTitleBarLayout titleLayout = findViewById(R.id.wx_title_layout);
        titleLayout.setTitle(getIntent().getStringExtra("extra_title"));
        if (!getIntent().getBooleanExtra("extra_contain_title_aar", true)) {
            titleLayout.isShowTitleBarView(false);
        }
        if (!isLoadWeDa()) {
            webView.loadUrl(getIntent().getStringExtra("extra_url"));
        }
    }

    @Override
    protected void initWeDaConfig(WeDaConfig config) {
        config.init(getIntent().getStringExtra("extra_url"));
    }

    @Override
    public boolean isLoadWeDa() {
        return getIntent().getBooleanExtra("extra_is_we_da", false);
    }
}
