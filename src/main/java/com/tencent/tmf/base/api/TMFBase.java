/*
 * Holds process-wide static state for the library. init stores the application context and the
 * given config, then installs a logging factory whose debug flag comes from that config. The
 * getters read this state, so init must run before them.
 */
package com.tencent.tmf.base.api;

import android.content.Context;

import com.tencent.tmf.base.api.log.AndroidLogLoggerFactory;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;

public class TMFBase {

    public static final String TAG = "TMFBase";

    private static Context sContext;
    private static TMFBaseConfig sConfig;

    public static Context getContext(){
        return sContext;
    }

    public static TMFBaseConfig getsConfig(){
        return sConfig;
    }

    public static void init(Context androidContext, TMFBaseConfig config){
        // Keeping the application context avoids holding an Activity or other short-lived context
        // in a static field.
        sContext = androidContext.getApplicationContext();
        sConfig = config;
        TMFBaseLoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory(config.isDebug()));
    }

    public static boolean isDebug(){
        return sConfig.isDebug();
    }

}
