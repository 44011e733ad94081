package com.tencent.tmf.base.internal.download;

public interface StartListener {

    /**
     * Called on the main thread each time the body starts to arrive, whether on a first start or a
     * resume.
     */
    void onStartOrResume();
}
