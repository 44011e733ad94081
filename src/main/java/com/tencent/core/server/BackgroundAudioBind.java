/*
 * Gives a bound client in the same process direct control of BackgroundAudioServer: each method
 * forwards straight to the service instance passed at construction.
 */
package com.tencent.core.server;

import android.os.Binder;

import com.tencent.base.webview.BaseWebView;

public class BackgroundAudioBind extends Binder {
    private BackgroundAudioServer server;

    public BackgroundAudioBind(BackgroundAudioServer server) {
        this.server = server;
    }

    public void play() {
        server.play();
    }

    public void seek(int time) {
        server.seek(time);
    }

    public void stop() {
        server.stop();
    }

    public void pause() {
        server.pause();
    }

    public String getBackgroundAudioState() {
        return server.getBackgroundAudioInfo();
    }

    /**
     * The view passed here is stored by the service and becomes the target of all its later
     * JavaScript callbacks.
     */
    public void setBackgroundAudioState(String params, BaseWebView view) {
        server.setBackgroundAudioInfo(params, view);
    }
}
