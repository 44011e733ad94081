package com.tencent.tmf.push.api;

/** Reports a notification event (phase 2 shown, 3 clicked, 4 dismissed) of a push message. */
public interface ICustomNCReporter {
    /**
     * event is a phase number; for example, 3 once the user has tapped the notification.
     */
    void reportNCEvent(TMFPushMessage message, int event);
}
