package com.tencent.core.base;

import android.app.Application;

import com.tencent.core.weda.CustomSetting;
import com.tencent.core.weda.WeDa;

/**
 * The app's start: sets up the web view shell and its modules with the default settings.
 */
public class WeDaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WeDa.getInstance().init(this, new CustomSetting(), false);
    }
}
