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
import com.xiaomi.mipush.sdk.s;

import f.o.c.a.b1;
import f.o.c.a.c1;

import java.util.List;
import java.util.Map;

public class XiaomiPushReceiver extends s {

  private String mRegId;
  private String mAlias;
  private String mTopic;
  private String mAccount;
  private String mStartTime;
  private String mEndTime;

  private TMFPushMessage toTMFPushMessage(c1 message) {
    Map<String, String> msgObj = message.D();
    if (msgObj == null) {
      return null;
    }
    String intentUri = msgObj.get("intent_uri");
    String webUri = msgObj.get("web_uri");
    String customKv = msgObj.get("custom_kv");

    Log.i("TMF_PUSH", "intent_uri=" + intentUri + ",web_uri=" + webUri + ",custom_kv=" + customKv);

    TMFPushMessage tmfPushMessage = new TMFPushMessage();
    tmfPushMessage.setTitle(message.A());
    tmfPushMessage.setContent(message.y());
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

  public String arrayToString(String[] contents) {
    String str = " ";
    int nLength = contents.length;

    for (int i = 0; i < nLength; i++) {
      str += contents[i] + " ";
    }

    return str;
  }

  @Override
  public void onCommandResult(Context context, b1 message) {
    Log.i("TMF_PUSH", "xiaomi onCommandResult is called. " + message.toString());
    String command = message.a();
    String log = "";
    List<String> arguments = message.g();
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    if ("register".equals(command)) {
      if (message.j() == 0) {
        mRegId = cmdArg1;
        log = context.getString(R.string.register_success) + " mRegId = " + mRegId;
      } else {
        log = context.getString(R.string.register_fail) + "， mRegId = " + cmdArg1 +
            ", reason：" + message.l();
      }
    } else if ("set-alias".equals(command)) {
      if (message.j() == 0) {
        mAlias = cmdArg1;
        log = context.getString(R.string.set_alias_success, mAlias);
      } else {
        log = context.getString(R.string.set_alias_fail, message.l());
      }
    } else if ("unset-alias".equals(command)) {
      if (message.j() == 0) {
        mAlias = cmdArg1;
        log = context.getString(R.string.unset_alias_success, mAlias);
      } else {
        log = context.getString(R.string.unset_alias_fail, message.l());
      }
    } else if ("set-account".equals(command)) {
      if (message.j() == 0) {
        mAccount = cmdArg1;
        log = context.getString(R.string.set_account_success, mAccount);
      } else {
        log = context.getString(R.string.set_account_fail, message.l());
      }
    } else if ("unset-account".equals(command)) {
      if (message.j() == 0) {
        mAccount = cmdArg1;
        log = context.getString(R.string.unset_account_success, mAccount);
      } else {
        log = context.getString(R.string.unset_account_fail, message.l());
      }
    } else if ("subscribe-topic".equals(command)) {
      if (message.j() == 0) {
        mTopic = cmdArg1;
        log = context.getString(R.string.subscribe_topic_success, mTopic);
      } else {
        log = context.getString(R.string.subscribe_topic_fail, message.l());
      }
    } else if ("unsubscibe-topic".equals(command)) {
      if (message.j() == 0) {
        mTopic = cmdArg1;
        log = context.getString(R.string.unsubscribe_topic_success, mTopic);
      } else {
        log = context.getString(R.string.unsubscribe_topic_fail, message.l());
      }
    } else if ("accept-time".equals(command)) {
      if (message.j() == 0) {
        mStartTime = cmdArg1;
        mEndTime = cmdArg2;
        log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
      } else {
        log = context.getString(R.string.set_accept_time_fail, message.l());
      }
    } else {
      log = message.l();
    }

    Log.i("TMF_PUSH", "xiaomi onCommandResult log: " + log);
  }

  @Override
  public void onNotificationMessageArrived(Context context, c1 message) {
    Log.i("TMF_PUSH", "xiaomi onNotificationMessageArrived is called. " + message.toString());

    XiaomiNotificationHandler.getInstance().onNotificationArrived(context, message);
  }

  @Override
  public void onNotificationMessageClicked(Context context, c1 message) {
    Log.i("TMF_PUSH", "MiPush onNotificationMessageClicked is called. " + message.toString());
    XiaomiNotificationHandler.getInstance().onNotificationClicked(context, message);
  }

  @Override
  public void onReceivePassThroughMessage(Context context, c1 message) {
    Log.i("TMF_PUSH", "receive xiaomi manu push, message: " + message.toString());

    //应用内自定义推送处理
    String payload = message.m();
    if (!TextUtils.isEmpty(payload)) {
      ManuPushReporter.getInstance().onManuPushReceived(payload);
    }
  }

  @Override
  public void onReceiveRegisterResult(Context context, b1 message) {
    Log.i("TMF_PUSH", "xiaomi onReceiveRegisterResult is called. " + message.toString());
    String command = message.a();
    String log ;
    List<String> arguments = message.g();
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    if ("register".equals(command)) {
      if (message.j() == 0) {
        mRegId = cmdArg1;
        log = context.getString(R.string.register_success) + " mRegId = " + mRegId;
        if (!TextUtils.isEmpty(mRegId)) {
          if (!PushTokenStore.getInstance().getToken().equals(mRegId)) {
            PushTokenStore.getInstance().setToken(mRegId);

            //上报token
            ProfileManager.setPushToken(mRegId);
          }
        }
      } else {
        log = context.getString(R.string.register_fail);
      }
      PushCenter.getTMFPushServiceImpl().onRegisterResult(message.j(), message.l());
    } else {
      log = message.l();
    }
    Log.i("TMF_PUSH", "xiaomi onReceiveRegisterResult log: " + log);
  }

  @Override
  public void onRequirePermissions(Context context, String[] permissions) {
    super.onRequirePermissions(context, permissions);
    Log.w("TMF_PUSH", "xiaomi onRequirePermissions is called. need permission" + arrayToString(permissions));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
      Log.w("TMF_PUSH", "xiaomi onRequirePermissions SDK_INT >= 23");
    }
  }
}
