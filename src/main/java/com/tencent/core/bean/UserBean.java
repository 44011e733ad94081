/*
 * Serializable holder for a single device ID string.
 */
package com.tencent.core.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    private static final long serialVersionUID = -4322186990623938263L;
    public String            deviceId;
}
