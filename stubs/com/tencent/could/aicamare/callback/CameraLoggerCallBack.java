// Stand-in for the camera library's log callback (com.tencent.could.aicamare), written from its callers in this repo.
package com.tencent.could.aicamare.callback;

public interface CameraLoggerCallBack {

    void logger(String tag, String msg);
}
