// Stand-in for the camera library's settings (com.tencent.could.aicamare), written from its callers in this repo.
package com.tencent.could.aicamare.entity;

public class CameraConfig {
    public boolean backCamera = true;
    public boolean mainThread;
    public boolean land;
    public int minFps;
    public int maxFps;
    public boolean byteDataBuffer;
    public boolean supportZoom;

    public void setBackCamera(boolean backCamera) {
        this.backCamera = backCamera;
    }

    public void setMainThread(boolean mainThread) {
        this.mainThread = mainThread;
    }

    public void setLand(boolean land) {
        this.land = land;
    }

    public void setMinFps(int minFps) {
        this.minFps = minFps;
    }

    public void setMaxFps(int maxFps) {
        this.maxFps = maxFps;
    }

    public void setByteDataBuffer(boolean byteDataBuffer) {
        this.byteDataBuffer = byteDataBuffer;
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }
}
