/*
 * One load outcome posted by WeDaConfig: a success flag, and an error message that is empty on
 * success.
 */
package com.tencent.core.weda;

public class WeDaLiveData {

    public boolean isSuccess;
    public String errorMsg;

    public WeDaLiveData(boolean isSuccess, String errorMsg) {
        this.isSuccess = isSuccess;
        this.errorMsg = errorMsg;
    }
}
