package com.tencent.core.device.nfc;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.base.bean.Event;
import com.tencent.core.jsapi.JsConstant;

import org.greenrobot.eventbus.EventBus;

/**
 * The card the page emulates (startHCE registers its AIDs): each command APDU of a reader goes to
 * the page's onHCEMessage as messageType 1, and the page answers it with sendHCEMessage. The
 * reader leaving is messageType 2.
 */
public class HceService extends HostApduService {

    /**
     * The instance the system is running, null between onDestroy and the next onCreate;
     * sendResponse answers through it.
     */
    private static HceService running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        running = null;
        super.onDestroy();
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        JsonArray data = new JsonArray();
        for (byte b : commandApdu) {
            // Sent as 0 to 255, so a byte 0x90 goes as 144 rather than -112.
            data.add(b & 0xff);
        }
        post(1, data, "");
        // the answer comes later, from the page
        return null;
    }

    @Override
    public void onDeactivated(int reason) {
        // Any reason other than link loss is reported as "deselected".
        post(2, new JsonArray(), reason == DEACTIVATION_LINK_LOSS ? "link loss" : "deselected");
    }

    private void post(int messageType, JsonArray data, String reason) {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", messageType);
        message.add("data", data);
        message.addProperty("reason", reason);
        Event.MapEvent event = new Event.MapEvent();
        event.json = message.toString();
        // The callback name JsConstant holds when the event is posted.
        event.callback = JsConstant.onHCEMessageCallback;
        EventBus.getDefault().post(event);
    }

    /**
     * Answers the reader's last command; false when no reader is talking to the card.
     */
    static boolean sendResponse(byte[] responseApdu) {
        if (running == null) {
            return false;
        }
        running.sendResponseApdu(responseApdu);
        return true;
    }
}
