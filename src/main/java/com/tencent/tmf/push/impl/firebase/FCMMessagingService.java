/*
 * Handles Firebase Cloud Messaging callbacks for the push module. New tokens are saved to the
 * profile, and incoming messages become TMFPushMessage notifications. onMessageReceived first
 * collects four known keys from the data payload, then branches on whether a notification part
 * exists. With one, it derives a jump type from tmf_uri and fills the message from the title, body
 * and tmf_kv fields. It then reports receipt, displays the message, reports display and forwards
 * custom_kv. Without one, only a non-empty data value goes to ManuPushReporter. The other
 * callbacks only log.
 */
package com.tencent.tmf.push.impl.firebase;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.ManuPushReporter;
import com.tencent.tmf.push.impl.NotificationHelper;
import com.tencent.tmf.push.impl.PushGlobals;
import com.tencent.tmf.push.impl.PushResultReporter;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {
  private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

  /**
   * Returns true when the text matches Android's web URL pattern or passes the URLUtil validity
   * check. Null or empty text returns false.
   */
  public static boolean isWebUrl(String linkUrl) {
    if (TextUtils.isEmpty(linkUrl)) {
      return false;
    }

    if (!Patterns.WEB_URL.matcher(linkUrl).matches()
      && !URLUtil.isValidUrl(linkUrl)) {
      return false;
    }

    return true;
  }

  @Override
  @WorkerThread
  public void onDeletedMessages() {
    logger.info("onDeletedMessages");
  }

  @Override
  @WorkerThread
  public void onMessageSent(@NonNull String s) {
    logger.info("onMessageSent " + s);
  }

  @Override
  @WorkerThread
  public void onNewToken(@NonNull String token) {
    logger.info("onNewToken " + token);
    // Each refreshed token is stored through ProfileManager.
    ProfileManager.setFCMToken(token);
  }

  @Override
  @WorkerThread
  public void onSendError(@NonNull String s, @NonNull Exception e) {
    logger.info("onSendError " + s, e);
  }

  @Override
  @WorkerThread
  public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    logger.info("remoteMessage.getFrom=" + remoteMessage.getFrom() + ",getTo=" + remoteMessage.getTo()
      + ",getMessageId=" + remoteMessage.getMessageId() + ",getMessageType=" + remoteMessage.getMessageType()
      + ",getCollapseKey=" + remoteMessage.getCollapseKey() + ",getPriority=" + remoteMessage.getPriority()
      + ",getOriginalPriority=" + remoteMessage.getOriginalPriority() + ",getSentTime=" + remoteMessage.getSentTime()
      + ",getTtl=" + remoteMessage.getTtl());

    // Empty defaults mean a payload lacking a key behaves the same as one carrying an empty value
    // for it.
    String tmfKv = "";
    String tmfUri = "";
    String tmfKvJson = "";
    String customKv = "";

    if (remoteMessage.getData().size() > 0) {
      Map<String, String> data = remoteMessage.getData();
      logger.info("Message data payload: " + data);
      Set<Map.Entry<String, String>> set = data.entrySet();
      // Only tmf_kv, tmf_uri, custom_kv and data are kept; other keys are logged and ignored.
      for (Map.Entry<String, String> entry : set) {
        logger.info("entry.key=" + entry.getKey() + ",entry.value=" + entry.getValue());
        if ("tmf_kv".equals(entry.getKey())) {
          tmfKv = entry.getValue();
        } else if ("tmf_uri".equals(entry.getKey())) {
          tmfUri = entry.getValue();
        } else if ("custom_kv".equals(entry.getKey())) {
          customKv = entry.getValue();
        } else if ("data".equals(entry.getKey())) {
          tmfKvJson = entry.getValue();
        }
      }
    }

    RemoteMessage.Notification notification = remoteMessage.getNotification();
    String title = "";
    String content = "";
    // The jump type defaults to 1. A tmf_uri starting with "intent" gives 3, a web URL gives 2,
    // and anything else stays 1. For example, "intent:#Intent;end" gives 3.
    int jumpType = 1;
    if (notification != null) {
      logger.info("notification.getBody=" + notification.getBody() + ",getBodyLocalizationKey=" + notification.getBodyLocalizationKey()
        + ",getChannelId=" + notification.getChannelId() + ",getClickAction=" + notification.getClickAction()
        + ",getColor=" + notification.getColor() + ",getIcon=" + notification.getIcon() + ",getSound=" + notification.getSound()
        + ",getTag=" + notification.getTag() + ",getTicker=" + notification.getTicker() + ",getTitle=" + notification.getTitle()
        + ",getTitleLocalizationKey=" + notification.getTitleLocalizationKey() + ",getDefaultLightSettings=" + notification.getDefaultLightSettings()
        + ",getDefaultSound=" + notification.getDefaultSound() + ",getDefaultVibrateSettings=" + notification.getDefaultVibrateSettings()
        + ",getEventTime=" + notification.getEventTime() + ",getImageUrl=" + notification.getImageUrl() + ",getNotificationCount=" + notification.getNotificationCount()
        + ",getNotificationPriority=" + notification.getNotificationPriority() + ",getSticky=" + notification.getSticky() + ",getVisibility=" + notification.getVisibility()
        + ",getLocalOnly=" + notification.getLocalOnly() + ",getLink=" + notification.getLink());
      // Title and body may be null when the notification omits them, and they are passed on
      // unchanged.
      title = notification.getTitle();
      content = notification.getBody();

      if (!TextUtils.isEmpty(tmfUri)) {
        if (tmfUri.startsWith("intent")) {
          jumpType = 3;
        } else {
          boolean isUrl = isWebUrl(tmfUri);
          if (isUrl) {
            jumpType = 2;
          } else {
            jumpType = 1;
          }
        }
      }

      TMFPushMessage tmfPushMessage = new TMFPushMessage();
      tmfPushMessage.setTitle(title);
      tmfPushMessage.setContent(content);
      // tmf_kv must be JSON with t_tid, t_sno and t_biz. On a missing key or malformed text this
      // logs, and fields read before the failure stay set. For example, a missing t_biz keeps the
      // tid and seqno already read.
      try {
        if(!TextUtils.isEmpty(tmfKv)) {
          JSONObject object = new JSONObject(tmfKv);
          tmfPushMessage.setTid(object.getString("t_tid"));
          tmfPushMessage.setSno(object.getLong("t_sno"));
          tmfPushMessage.setBiz(object.getInt("t_biz"));
        } else {
          logger.warn(" tmf_kv is empty");
        }
      } catch (JSONException e) {
        logger.warn("parse tmf_kv JSONException." + e.getMessage(), e);
        e.printStackTrace();
      }
      tmfPushMessage.setJsonExtra(customKv);
      tmfPushMessage.setJumpType(jumpType);
      tmfPushMessage.setJumpParam(tmfUri);
      logger.info("onRecvPush tmfPushMessage=" + tmfPushMessage.toString());
      //上报推送信息接收
      PushResultReporter.getInstance().reportTmfKv(tmfKv, 1);

      // The receipt report comes before display and the display report after it, whether or not
      // showing succeeded. The raw tmf_kv text is sent in both reports, even when empty.
      if (PushCenter.getCustomNotification() != null) {
        PushCenter.getCustomNotification().showCustomNotification(tmfPushMessage);
      } else {
        NotificationHelper.getInstance().showNotification(PushGlobals.appContext, tmfPushMessage);
      }
      //上报展示
      PushResultReporter.getInstance().reportTmfKv(tmfKv, 2);

      logger.info("TMF NotificationMsg arrived jsonExtra=" + customKv);
      // custom_kv is forwarded as the arrival payload only when non-empty, and only after display.
      if (!TextUtils.isEmpty(customKv)) {
        PushCenter.getTMFPushServiceImpl().onNotificationMsgArrived(customKv);
      }
    } else {
      // Data-only messages skip display. The value of the data key goes to ManuPushReporter, and
      // when that value is empty the message is dropped silently.
      if(!TextUtils.isEmpty(tmfKvJson)) {
        //自定义推送数据
        ManuPushReporter.getInstance().onManuPushReceived(tmfKvJson);
      }
    }
  }
}
