package app.tmf.push;

import android.util.Log;

import com.tencent.tmf.push.api.ITMFPushService;

/** The app's push callback: it only logs what the push module tells it. */
public class PushCallback implements ITMFPushService {
    private static final String TAG = "TMF_PUSH";

    @Override
    public void onRegisterResult(int code, String msg) {
        Log.i(TAG, "onRegisterResult code=" + code + ", msg=" + msg);
    }

    @Override
    public void onNotificationMsgArrived(String jsonExtra) {
        Log.i(TAG, "onNotificationMsgArrived " + jsonExtra);
    }

    @Override
    public void onNotificationMsgClicked(String jsonExtra) {
        Log.i(TAG, "onNotificationMsgClicked " + jsonExtra);
    }

    @Override
    public void onReceivePushMsg(String msg) {
        Log.i(TAG, "onReceivePushMsg " + msg);
    }
}
