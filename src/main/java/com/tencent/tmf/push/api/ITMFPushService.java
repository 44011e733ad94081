package com.tencent.tmf.push.api;

/**
 * What the app is told about push: the vendor registration result, notifications arriving and
 * clicked (with their custom JSON extra), and pass-through messages.
 */
public interface ITMFPushService {
    /**
     * msg may be empty; ManuConfig always passes "" along with the vendor's code.
     */
    void onRegisterResult(int code, String msg);

    void onNotificationMsgArrived(String jsonExtra);

    void onNotificationMsgClicked(String jsonExtra);

    void onReceivePushMsg(String msg);
}
