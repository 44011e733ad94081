package app.tmf.push;

import android.util.Log;

import com.tencent.base.bean.Event;
import com.tencent.tmf.push.api.ITMFPushService;

import org.greenrobot.eventbus.EventBus;

/** The app's push callback: it logs what the push module tells it, and hands a tapped push's extra to the page. */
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
        Event.OnNotificationClicked event = new Event.OnNotificationClicked();
        event.json = jsonExtra;
        // Sticky, so a page that subscribes after the tap still gets it; each new click replaces
        // the stored event of this type.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onReceivePushMsg(String msg) {
        Log.i(TAG, "onReceivePushMsg " + msg);
    }
}
