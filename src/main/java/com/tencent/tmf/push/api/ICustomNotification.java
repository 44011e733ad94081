package com.tencent.tmf.push.api;

/** Shows a push in place of the built-in notification; returns whether the user can see it. */
public interface ICustomNotification {
    /**
     * A false return tells the caller the push was not made visible.
     */
    boolean showCustomNotification(TMFPushMessage message);
}
