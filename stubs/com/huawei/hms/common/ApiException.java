// Stand-in for the Huawei push SDK (com.huawei.hms), written from its callers in this repo.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
