/*
 * Receives tips-message pushes for command 13405 over the shark channel, shows the valid ones as
 * notifications, and returns a report of their display results. The constructor registers the
 * instance as listener once per process, and does nothing when given a null shark. onRecvPush
 * checks the command and payload type, then runs validateTipsMsg on each message. Each valid
 * message is built into a TMFPushMessage, its extra JSON is forwarded, and it is displayed. A
 * TipsResult for each one is collected into a single CSReportTipsResult, returned along with the
 * server sequence number.
 */
package com.tencent.tmf.push.impl.channel.shark;

import Protocol.MMGR.CSReportTipsResult;
import Protocol.MMGR.SCTipsMsg;
import Protocol.MMGR.TipsMsg;
import Protocol.MMGR.TipsResult;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.NotificationHelper;
import com.tencent.tmf.push.impl.PushGlobals;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.Triple;

import java.util.ArrayList;

public class SharkPush implements ISharkPushListener {
  /**
   * The flag is static, so a second SharkPush in the same process skips registration. It is set
   * only after the null check, so a failed attempt with a null shark still allows a later one.
   */
  private static boolean registered = false;
  private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

  public SharkPush(IShark shark) {
    // 保证一个进程里面只能注册一个
    if (registered) {
      logger.warn("SharkPush, Shark push is already register before, don't do it again!");
      return;
    }

    if (shark == null) {
      logger.error("SharkPush, can't registerSharkPush with null iShark!!");
      return;
    }

    logger.info("SharkPush init");
    registered = true;
    shark.registerSharkPush(13405, new SCTipsMsg(), 0, this);
  }

  /**
   * Returns 2 when title or content is empty, jumpType is 0, or either day hour lies outside
   * 0..23. Returns 3 when expiredTime, taken as seconds, is already past, and 1 otherwise. The
   * format checks win over expiry. For example, expiredTime 1000 becomes 1,000,000 ms, which is
   * long past, so the result is 3.
   */
  private int validateTipsMsg(TipsMsg tipsMsg) {
    if (TextUtils.isEmpty(tipsMsg.title)
        || TextUtils.isEmpty(tipsMsg.content)
        || tipsMsg.jumpType == 0
        || tipsMsg.dayStartHour < 0 || tipsMsg.dayStartHour > 23
        || tipsMsg.dayEndHour < 0 || tipsMsg.dayEndHour > 23) {
      return 2;
    } else if (tipsMsg.expiredTime * 1000L < System.currentTimeMillis()) {
      return 3;
    } else {
      return 1;
    }
  }

  /**
   * Copies the message's identity fields and stamps the result with the current time and source 1.
   * pushId is the server sequence number of the push that carried the message.
   */
  public TipsResult buildResult(TipsMsg tipsMsg, long pushId, int tipsProcessPhase, int tipsResult) {
    TipsResult tipsResults = new TipsResult();
    tipsResults.id = tipsMsg.id;
    tipsResults.seqno = tipsMsg.seqno;
    tipsResults.bid = tipsMsg.bid;
    tipsResults.phase = tipsProcessPhase;
    tipsResults.time = System.currentTimeMillis();
    tipsResults.result = tipsResult;
    tipsResults.source = 1;
    tipsResults.data = tipsMsg.data;
    tipsResults.pushId = pushId;
    tipsResults.cmd = tipsMsg.cmd;

    return tipsResults;
  }

  @Override
  public Triple<Long, Integer, JceStruct> onRecvPush(int appSeq, long serverSeq, int cmdId, JceStruct jceStruct) {
    logger.info("SharkPush, seqNo={}, pushId={}, cmdId={}", appSeq, serverSeq, cmdId);
    if (cmdId != 13405) {
      logger.info("SharkPush, onRecvPush|cmdId != ECmd.Cmd_SCPushTipsMsg : " + cmdId);
      return null;
    }

    // Any other payload type gets no report at all.
    if (!(jceStruct instanceof SCTipsMsg)) {
      return null;
    }

    CSReportTipsResult report = new CSReportTipsResult();
    report.tipsResultList = new ArrayList<TipsResult>();

    for (TipsMsg tipsMsg : ((SCTipsMsg)jceStruct).msgList) {
      int validateResult = validateTipsMsg(tipsMsg);
      // Invalid or expired messages are dropped without a TipsResult, so the report lists only
      // messages that reached display.
      if (validateResult != 1) {
        logger.warn("SharkPush, tipsMsg phaseResult code=" + validateResult);
        continue;
      }

      TMFPushMessage tmfPushMessage = new TMFPushMessage(tipsMsg, serverSeq, 1);
      logger.info("SharkPush, {}", tmfPushMessage.toString());

      String jsonExtra = tmfPushMessage.getJsonExtra();
      logger.info("SharkPush, NotificationMsg arrived jsonExtra=" + jsonExtra);
      if (!TextUtils.isEmpty(jsonExtra)) {
        PushCenter.getTMFPushServiceImpl().onNotificationMsgArrived(jsonExtra);
      }

      boolean showSuccess = false;
      if (PushCenter.getCustomNotification() != null) {
        showSuccess = PushCenter.getCustomNotification().showCustomNotification(tmfPushMessage);
      } else {
        showSuccess = NotificationHelper.getInstance().showNotification(PushGlobals.appContext, tmfPushMessage);
      }
      // Records phase 2, with result 1 when the display call returned true and 4 otherwise.
      TipsResult tipsResult = buildResult(tipsMsg, serverSeq, 2, showSuccess ? 1 : 4);
      report.tipsResultList.add(tipsResult);
    }

    // The triple carries the server sequence, the command id and the report, even when the report
    // list is empty.
    return new Triple<Long, Integer, JceStruct>(serverSeq, cmdId, report);
  }
}
