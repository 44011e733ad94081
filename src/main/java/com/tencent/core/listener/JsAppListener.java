package com.tencent.core.listener;

/**
 * JS App 监听
 */
public interface JsAppListener extends AppForegroundListener {

    /**
     * Launch
     */
    void onAppLaunch();

    /**
     * Error
     */
    void onAppError();

    /**
     * PageNotFound
     */
    void onAppPageNotFound();

    /**
     * UnhandledRejection
     */
    void onAppUnhandledRejection();
}
