/*
 * Receives cloud-command pushes through a conch service built on the given shark channel, and
 * turns them into notifications or forwarded payloads. The constructor builds the service,
 * registers one shared listener for commands 6238 and 6362, then pulls 6238 once. The listener
 * ignores command 1701 and decodes the arguments of any other command. For 6238 it builds a
 * TMFPushMessage, shows it, forwards its extra JSON and reports a phase result. For 6362 it hands
 * the first argument to the push service and reports the conch result. Errors are logged and
 * swallowed.
 */
package com.tencent.tmf.push.impl.channel.conch;

import Protocol.MConch.NewCommonConchArgs;
import Protocol.MMGR.PhaseResult;

import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.NotificationHelper;
import com.tencent.tmf.push.impl.PushGlobals;
import com.tencent.tmf.push.impl.PushResultReporter;
import com.tencent.tmf.shark.api.IShark;

import org.json.JSONException;
import org.json.JSONObject;

public class ConchPush {
  private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");
  private IConchService conchService;
  /**
   * One listener instance serves both registered commands. Every decoding or indexing failure
   * inside the decode branch ends in a log line rather than propagating to the conch service.
   */
  private IConchService.IConchPushListener pushListener = new IConchService.IConchPushListener() {
    @Override
    public void onRecvPush(IConchService.ConchPushInfo conchPushInfo) {
      ConchPush.this.logger.info("onRecvPush");
      if (conchPushInfo != null && conchPushInfo.mConch != null) {
        // Command 1701 stops here with only a warning and never reaches the decode step.
        if (conchPushInfo.mConch.cmdId == 1701) {
          ConchPush.this.logger.warn("receive revoke conch, do nothing without notifyId, taskId=" + conchPushInfo.mTaskId);
        } else {
          try {
            // The code reads newParam by fixed positions. A payload with fewer entries than a
            // branch needs throws IndexOutOfBoundsException, which the catch at the end logs.
            NewCommonConchArgs argsReal = (NewCommonConchArgs) ConchService.getJceStruct(conchPushInfo, new NewCommonConchArgs(), false);
            switch (conchPushInfo.mConch.cmdId) {
              case 6238: //TMF Notifycation
                PhaseResult item = new PhaseResult();
                TMFPushMessage tmfPushMessage = new TMFPushMessage();
                // For 6238 the argument positions are 0 title, 1 content, 2 jump JSON and 3 extra
                // JSON.
                tmfPushMessage.setTitle(argsReal.newParam.get(0));
                tmfPushMessage.setContent(argsReal.newParam.get(1));
                tmfPushMessage.setJsonExtra(argsReal.newParam.get(3));
                tmfPushMessage.setTid(conchPushInfo.mTaskId + "");
                tmfPushMessage.setSno(conchPushInfo.mTaskSeqno);
                tmfPushMessage.setBiz(23);
                // The jump JSON must hold an int type and a string url. For example,
                // {"type":2,"url":"u"} sets jumpType 2 and jumpParam "u". A missing key or
                // malformed text only logs, and the message keeps its default jump fields.
                String jumpParam = argsReal.newParam.get(2);
                if (!TextUtils.isEmpty(jumpParam)) {
                  try {
                    JSONObject jsonObject = new JSONObject(jumpParam);
                    int jumpType = jsonObject.getInt("type");
                    String jumpUrl = jsonObject.getString("url");
                    tmfPushMessage.setJumpType(jumpType);
                    tmfPushMessage.setJumpParam(jumpUrl);
                  } catch (JSONException jsonException) {
                    ConchPush.this.logger.warn("jsonException:" + jsonException.toString());
                    jsonException.printStackTrace();
                  }
                }

                ConchPush.this.logger.info("onRecvPush tmfPushMessage=" + tmfPushMessage.toString());
                // A custom notification hook registered with PushCenter replaces the built-in
                // NotificationHelper display entirely.
                if (PushCenter.getCustomNotification() != null) {
                  PushCenter.getCustomNotification().showCustomNotification(tmfPushMessage);
                } else {
                  NotificationHelper.getInstance().showNotification(PushGlobals.appContext, tmfPushMessage);
                }
                String jsonExtra = tmfPushMessage.getJsonExtra();
                ConchPush.this.logger.info("TMF NotificationMsg arrived jsonExtra=" + jsonExtra);
                if (!TextUtils.isEmpty(jsonExtra)) {
                  PushCenter.getTMFPushServiceImpl().onNotificationMsgArrived(jsonExtra);
                }
                // The phase report copies tid, seqno and business type 23 from tmfPushMessage, so
                // those values must be set before this point.
                item = new PhaseResult();
                item.id = String.valueOf(tmfPushMessage.getTid());
                item.seqno = tmfPushMessage.getSno();
                item.busiType = tmfPushMessage.getBiz();
                item.time = System.currentTimeMillis();
                item.source = 1;
                item.phase = 2;
                PushResultReporter.getInstance().reportPhaseResult(item);
                break;
              case 6362:
                String cryptKeyParam = argsReal.newParam.get(0);
                PushCenter.getTMFPushServiceImpl().onReceivePushMsg(cryptKeyParam);
                // The conch result is reported only after the payload was handed on. If
                // onReceivePushMsg throws, no result is reported.
                conchService.reportConchResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch.cmdId, conchPushInfo.mConch.conchSeqno, 3, 1);
                break;
              default:
                break;
            }
            // Builds a debug dump of every decoded argument, for both handled commands and for any
            // command id that falls to the default branch.
            StringBuilder sb = new StringBuilder();
            sb.append("云指令的结果：\n");
            sb.append("TaskId:" + conchPushInfo.mTaskId);
            sb.append("\n");
            sb.append("TaskSeqno:" + conchPushInfo.mTaskSeqno);
            sb.append("\n");
            sb.append("CmdId:" + conchPushInfo.mConch.cmdId);
            sb.append("\n");
            sb.append("Params:");
            for (String resultStr : argsReal.newParam) {
              sb.append("\narg:" + resultStr);
            }
            logger.info("[conch_debug]onRecvPush, " + sb.toString());
          } catch (Throwable e) {
            ConchPush.this.logger.warn("onRecvPush Throwable:" + e.toString());
            e.printStackTrace();
          }
        }
      } else {
        ConchPush.this.logger.warn("onRecvPush conchPushInfo == null");
      }
    }
  };

  public ConchPush(IShark shark) {
    // conchService starts null on each new instance, so each ConchPush builds its own service
    // bound to the given shark and to PushGlobals.appContext.
    if (conchService == null) {
      conchService = ConchService.with(ConchConfig.builder(PushGlobals.appContext)
          .setIShark(shark)
          .build());
    }

    logger.info("ConchPush init");
    conchService.registerConchPush(6238, pushListener); // TMF Push
    conchService.registerConchPush(6362, pushListener);

    // Only command 6238 is pulled at construction; 6362 is registered but not pulled here.
    conchService.pullConch(6238); // One-off Pull TMF Push
  }
}
