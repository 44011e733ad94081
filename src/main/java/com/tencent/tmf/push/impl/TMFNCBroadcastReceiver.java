/*
 * Handles notification click and clear broadcasts. It dismisses the notification by id, reads the
 * TMFPushMessage from the intent, and reports the action through PushResultReporter for protocol
 * type 1 or TipsReporter for type 2. On a click with a non-empty JSON extra, the app's push
 * service is told first and a jumper then opens the target. Intents with any other action, or
 * without a message, stop early.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.PhaseResult;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;

public class TMFNCBroadcastReceiver extends BroadcastReceiver {

    public static final String NOTIFY_CLICK_ACTION = "com.tencent.tmf.push.notification_clicked";
    public static final String NOTIFY_CLEAR_ACTION = "com.tencent.tmf.push.notification_cancelled";

    public static final String NOTIFY_ID = "notify_id";      // notify id
    public static final String NOTIFY_MESSAGE = "notify_message";  // message obj

    // taken on the first broadcast: a logger taken before TMFBase.init fixes the log factory, and its init then throws
    private Logger logger;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");
        String intentAction = intent.getAction();
        if (TextUtils.isEmpty(intentAction)) {
            return;
        }
        if (!NOTIFY_CLICK_ACTION.equals(intentAction) && !NOTIFY_CLEAR_ACTION.equals(intentAction)) {
            return;
        }

        // -1 marks a missing id, so the cancel runs only when the sender put one in.
        int notifyId = intent.getIntExtra(NOTIFY_ID, -1);
        if (notifyId != -1) {
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notifyId);
        }

        logger.info("onReceive notification action=" + intentAction + ", notify_id=" + notifyId);

        TMFPushMessage pushMsg = (TMFPushMessage)intent.getSerializableExtra(NOTIFY_MESSAGE);
        if(pushMsg == null)
            return;

        int protocalType = PushCenter.sProtocalType;
        // Protocol types other than 1 and 2 get neither a report nor a jump.
        if (protocalType == 1)
            doOldProtocal(context, intentAction, pushMsg);
        else if (protocalType == 2)
            doNewProtocal(context, intentAction, pushMsg);
    }

    /**
     * Builds the phase result from the message's tid, sno and biz; a click reports phase 3 after
     * the jump and a clear reports phase 4.
     */
    private void doOldProtocal(Context context, final String intentAction, TMFPushMessage pushMsg) {
        PhaseResult phaseResult = new PhaseResult();
        phaseResult.id = String.valueOf(pushMsg.getTid());
        phaseResult.seqno = pushMsg.getSno();
        phaseResult.busiType = pushMsg.getBiz();
        phaseResult.time = System.currentTimeMillis();
        phaseResult.source = 1;
        if (NOTIFY_CLICK_ACTION.equals(intentAction)) {
            final String clickExtra = pushMsg.getJsonExtra();
            logger.info("jsonExtra=" + clickExtra);

            if (!TextUtils.isEmpty(clickExtra)) {
                PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(clickExtra);
            }
            // The jump runs even when the extra is empty, and its result is not checked here.
            LegacyJumper.jump(context, pushMsg.getJumpType(), pushMsg.getJumpParam(), clickExtra);
            phaseResult.phase = 3;
            PushResultReporter.getInstance().reportPhaseResult(phaseResult);
        }

        if (NOTIFY_CLEAR_ACTION.equals(intentAction)) {
            phaseResult.phase = 4;
            PushResultReporter.getInstance().reportPhaseResult(phaseResult);
        }
    }

    /**
     * Only click and clear reach here, so the else branch is the clear case, reported as 4 with
     * code 1; a click reports 3 with 1 when the jump returned true and 5 when it did not.
     */
    private void doNewProtocal(Context context, final String intentAction, TMFPushMessage pushMsg) {
        if (NOTIFY_CLICK_ACTION.equals(intentAction)) {
            final String clickExtra = pushMsg.getJsonExtra();
            logger.info("jsonExtra=" + clickExtra);

            if (!TextUtils.isEmpty(clickExtra)) {
                PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(clickExtra);
            }
            boolean ret = PushJumper.jump(context, pushMsg.getJumpType(), pushMsg.getJumpParam(), clickExtra);
            TipsReporter.getInstance().enqueueReport(pushMsg, 3, ret ? 1 : 5);
        } else {
            TipsReporter.getInstance().enqueueReport(pushMsg, 4, 1);
        }
    }
}
