/*
 * Receives callbacks from the Xiaomi push SDK. Registration results update the stored push token
 * when the id changes, and every register outcome is passed to the TMF push service. Other command
 * results are only turned into localized log text. Notification arrivals and clicks go to
 * XiaomiNotificationHandler, and non-empty pass-through payloads go to ManuPushReporter.
 */
package com.tencent.tmf.push.impl.manu;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.R;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.ManuPushReporter;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class XiaomiPushReceiver extends PushMessageReceiver {

  /**
   * These hold the values confirmed by the latest successful commands on this receiver instance,
   * and they are read only to build log text.
   */
  private String mRegId;
  private String mAlias;
  private String mTopic;
  private String mAccount;
  private String mStartTime;
  private String mEndTime;

  /**
   * Maps a message's extras into a TMFPushMessage, returning null when there are no extras.
   * intent_uri wins over web_uri and sets type 3, web_uri alone sets type 2, and with neither the
   * type is 1 and no jump param is set. Example: extras holding both keys give type 3 with the
   * intent_uri value.
   */
  private TMFPushMessage toTMFPushMessage(MiPushMessage message) {
    Map<String, String> msgObj = message.getExtra();
    if (msgObj == null) {
      return null;
    }
    String intentUri = msgObj.get("intent_uri");
    String webUri = msgObj.get("web_uri");
    String customKv = msgObj.get("custom_kv");

    Log.i("TMF_PUSH", "intent_uri=" + intentUri + ",web_uri=" + webUri + ",custom_kv=" + customKv);

    TMFPushMessage tmfPushMessage = new TMFPushMessage();
    tmfPushMessage.setTitle(message.getTitle());
    tmfPushMessage.setContent(message.getDescription());
    tmfPushMessage.setJsonExtra(customKv);

    if (!TextUtils.isEmpty(intentUri)) {
      tmfPushMessage.setJumpType(3);
      tmfPushMessage.setJumpParam(intentUri);
    } else if (!TextUtils.isEmpty(webUri)) {
      tmfPushMessage.setJumpType(2);
      tmfPushMessage.setJumpParam(webUri);
    } else {
      tmfPushMessage.setJumpType(1);
    }
    Log.i("TMF_PUSH", "TMFPushMessage:" + tmfPushMessage.toString());
    return tmfPushMessage;
  }

  /**
   * Puts a leading space first and a space after each item, so {"a","b"} gives " a b " and an
   * empty array gives a single space. contents must not be null.
   */
  public String arrayToString(String[] contents) {
    String str = " ";
    int nLength = contents.length;

    for (int i = 0; i < nLength; i++) {
      str += contents[i] + " ";
    }

    return str;
  }

  @Override
  public void onCommandResult(Context context, MiPushCommandMessage message) {
    Log.i("TMF_PUSH", "xiaomi onCommandResult is called. " + message.toString());
    String command = message.getCommand();
    String log = "";
    List<String> arguments = message.getCommandArguments();
    // A missing or short argument list yields null rather than an index error. Only accept-time
    // uses the second argument.
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    if ("register".equals(command)) {
      // Result code 0 counts as success in every branch; any other code logs the SDK's reason.
      if (message.getResultCode() == 0) {
        mRegId = cmdArg1;
        log = context.getString(R.string.register_success) + " mRegId = " + mRegId;
      } else {
        log = context.getString(R.string.register_fail) + "， mRegId = " + cmdArg1 +
            ", reason：" + message.getReason();
      }
    } else if ("set-alias".equals(command)) {
      if (message.getResultCode() == 0) {
        mAlias = cmdArg1;
        log = context.getString(R.string.set_alias_success, mAlias);
      } else {
        log = context.getString(R.string.set_alias_fail, message.getReason());
      }
    } else if ("unset-alias".equals(command)) {
      if (message.getResultCode() == 0) {
        // The unset branches also store the argument, so the field records the value last acted
        // on.
        mAlias = cmdArg1;
        log = context.getString(R.string.unset_alias_success, mAlias);
      } else {
        log = context.getString(R.string.unset_alias_fail, message.getReason());
      }
    } else if ("set-account".equals(command)) {
      if (message.getResultCode() == 0) {
        mAccount = cmdArg1;
        log = context.getString(R.string.set_account_success, mAccount);
      } else {
        log = context.getString(R.string.set_account_fail, message.getReason());
      }
    } else if ("unset-account".equals(command)) {
      if (message.getResultCode() == 0) {
        mAccount = cmdArg1;
        log = context.getString(R.string.unset_account_success, mAccount);
      } else {
        log = context.getString(R.string.unset_account_fail, message.getReason());
      }
    } else if ("subscribe-topic".equals(command)) {
      if (message.getResultCode() == 0) {
        mTopic = cmdArg1;
        log = context.getString(R.string.subscribe_topic_success, mTopic);
      } else {
        log = context.getString(R.string.subscribe_topic_fail, message.getReason());
      }
    } else if ("unsubscibe-topic".equals(command)) {
      if (message.getResultCode() == 0) {
        mTopic = cmdArg1;
        log = context.getString(R.string.unsubscribe_topic_success, mTopic);
      } else {
        log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
      }
    } else if ("accept-time".equals(command)) {
      if (message.getResultCode() == 0) {
        mStartTime = cmdArg1;
        mEndTime = cmdArg2;
        log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
      } else {
        log = context.getString(R.string.set_accept_time_fail, message.getReason());
      }
    } else {
      // Unrecognized commands log only the SDK's reason text.
      log = message.getReason();
    }

    Log.i("TMF_PUSH", "xiaomi onCommandResult log: " + log);
  }

  @Override
  public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    Log.i("TMF_PUSH", "xiaomi onNotificationMessageArrived is called. " + message.toString());

    // Display and click handling are left to XiaomiNotificationHandler; this receiver only logs
    // first.
    XiaomiNotificationHandler.getInstance().onNotificationArrived(context, message);
  }

  @Override
  public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    Log.i("TMF_PUSH", "MiPush onNotificationMessageClicked is called. " + message.toString());
    XiaomiNotificationHandler.getInstance().onNotificationClicked(context, message);
  }

  @Override
  public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    Log.i("TMF_PUSH", "receive xiaomi manu push, message: " + message.toString());

    //应用内自定义推送处理
    String payload = message.getContent();
    // An empty payload is dropped without a report.
    if (!TextUtils.isEmpty(payload)) {
      ManuPushReporter.getInstance().onManuPushReceived(payload);
    }
  }

  @Override
  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    Log.i("TMF_PUSH", "xiaomi onReceiveRegisterResult is called. " + message.toString());
    String command = message.getCommand();
    String log ;
    List<String> arguments = message.getCommandArguments();
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    // Token handling only runs for the register command. Any other command just logs its reason
    // and skips the service callback.
    if ("register".equals(command)) {
      if (message.getResultCode() == 0) {
        mRegId = cmdArg1;
        log = context.getString(R.string.register_success) + " mRegId = " + mRegId;
        if (!TextUtils.isEmpty(mRegId)) {
          // getToken() is dereferenced directly, so the store must return a non-null value. The
          // token is saved and reported only when the id is non-empty and has changed.
          if (!PushTokenStore.getInstance().getToken().equals(mRegId)) {
            PushTokenStore.getInstance().setToken(mRegId);

            //上报token
            ProfileManager.setPushToken(mRegId);
          }
        }
      } else {
        log = context.getString(R.string.register_fail);
      }
      // Runs for every register outcome, success or failure, and narrows the SDK's long result
      // code to int.
      PushCenter.getTMFPushServiceImpl().onRegisterResult((int) message.getResultCode(), message.getReason());
    } else {
      log = message.getReason();
    }
    Log.i("TMF_PUSH", "xiaomi onReceiveRegisterResult log: " + log);
  }

  @Override
  public void onRequirePermissions(Context context, String[] permissions) {
    // Only logs the needed permissions. On API 23 or later with a target of 23 or later it adds a
    // second log line, and it requests nothing.
    super.onRequirePermissions(context, permissions);
    Log.w("TMF_PUSH", "xiaomi onRequirePermissions is called. need permission" + arrayToString(permissions));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
      Log.w("TMF_PUSH", "xiaomi onRequirePermissions SDK_INT >= 23");
    }
  }
}
