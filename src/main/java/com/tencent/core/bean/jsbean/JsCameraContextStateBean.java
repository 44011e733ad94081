/*
 * Camera context state; two of its keys contain hyphens, so @SerializedName maps "frame-size" and
 * "device-position" to field names that Java allows, for Gson.
 */
package com.tencent.core.bean.jsbean;

import com.google.gson.annotations.SerializedName;

public class JsCameraContextStateBean {
    /**
     * {"bindstop":"","bindinitdone":"","bindscancode":"","frame-size":2,"binderror":"","resolution":"medium","flash":"on","cameraId":"1","device-position":"back","mode":"normal"}
     */

    public String bindstop;
    public String bindinitdone;
    public String bindscancode;
    @SerializedName("frame-size")
    public String framesize;
    public String binderror;
    public String resolution;
    public String flash;
    public String cameraId;
    @SerializedName("device-position")
    public String deviceposition;
    public String mode;
}
