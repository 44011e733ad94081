/*
 * Turns a MiPush notification into a TMFPushMessage and acts on it when it is shown or tapped.
 * toMessage fills in the title, the description and the extra's custom_kv, tmf_kv and jump keys.
 * Both callbacks pass a non-empty custom_kv to the push service, then branch on
 * PushCenter.sProtocalType: 1 reports the raw tmf_kv through PushResultReporter, and 2 reports the
 * whole message through TipsReporter. On a tap, the same branch also jumps through LegacyJumper or
 * PushJumper. Any other protocol type gets neither a report nor a jump.
 */
package com.tencent.tmf.push.impl.manu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.LegacyJumper;
import com.tencent.tmf.push.impl.PushJumper;
import com.tencent.tmf.push.impl.PushResultReporter;
import com.tencent.tmf.push.impl.TipsReporter;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Collections;
import java.util.Map;

/**
 * A MiPush notification shown or tapped, as the other vendors' transfer activities do it: the
 * extra's custom_kv goes to the app, intent_uri or web_uri is the jump, tmf_kv the phase report.
 */
public class XiaomiNotificationHandler {
    private static final XiaomiNotificationHandler INSTANCE = new XiaomiNotificationHandler();

    public static XiaomiNotificationHandler getInstance() {
        return INSTANCE;
    }

    private static Map<String, String> extra(MiPushMessage message) {
        // A null extra becomes an empty map, so each get below returns null instead of throwing.
        return message.getExtra() != null ? message.getExtra() : Collections.<String, String>emptyMap();
    }

    private TMFPushMessage toMessage(MiPushMessage message) {
        Map<String, String> extra = extra(message);
        TMFPushMessage msg = new TMFPushMessage();
        msg.setTitle(message.getTitle());
        msg.setContent(message.getDescription());
        msg.setJsonExtra(extra.get("custom_kv"));
        msg.setTmfKv(extra.get("tmf_kv"));
        msg.setSource(0);
        // intent_uri wins as type 3, then web_uri as type 2, else type 1 with "LAUNCHER"; an extra
        // holding both URIs gives type 3 with the intent_uri.
        if (!TextUtils.isEmpty(extra.get("intent_uri"))) {
            msg.setJumpType(3);
            msg.setJumpParam(extra.get("intent_uri"));
        } else if (!TextUtils.isEmpty(extra.get("web_uri"))) {
            msg.setJumpType(2);
            msg.setJumpParam(extra.get("web_uri"));
        } else {
            msg.setJumpType(1);
            msg.setJumpParam("LAUNCHER");
        }
        return msg;
    }

    public void onNotificationArrived(Context context, MiPushMessage message) {
        TMFPushMessage msg = toMessage(message);
        Log.i("TMF_PUSH", "xiaomi notification arrived " + msg);
        if (!TextUtils.isEmpty(msg.getJsonExtra())) {
            PushCenter.getTMFPushServiceImpl().onNotificationMsgArrived(msg.getJsonExtra());
        }
        // Arrival reports with phase argument 2, and a click (below) with 3.
        if (PushCenter.sProtocalType == 1) {
            PushResultReporter.getInstance().reportTmfKv(extra(message).get("tmf_kv"), 2);
        } else if (PushCenter.sProtocalType == 2) {
            TipsReporter.getInstance().enqueueReport(msg, 2, 1);
        }
    }

    public void onNotificationClicked(Context context, MiPushMessage message) {
        TMFPushMessage msg = toMessage(message);
        Log.i("TMF_PUSH", "xiaomi notification clicked " + msg);
        if (!TextUtils.isEmpty(msg.getJsonExtra())) {
            PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(msg.getJsonExtra());
        }
        if (PushCenter.sProtocalType == 1) {
            LegacyJumper.jump(context, msg.getJumpType(), msg.getJumpParam(), msg.getJsonExtra());
            PushResultReporter.getInstance().reportTmfKv(extra(message).get("tmf_kv"), 3);
        } else if (PushCenter.sProtocalType == 2) {
            // The jump's outcome picks the report's last argument: 1 when PushJumper.jump returns
            // true, 5 when it returns false.
            boolean result = PushJumper.jump(context, msg.getJumpType(), msg.getJumpParam(), msg.getJsonExtra());
            TipsReporter.getInstance().enqueueReport(msg, 3, result ? 1 : 5);
        }
    }
}
