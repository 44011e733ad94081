/*
 * A transient activity that reads tmf_kv, tmf_uri and custom_kv from its launching intent and
 * works out the same jump type as FCMMessagingService. It then reports the click to the push
 * service, performs the jump and report chosen by PushCenter.sProtocalType, and finishes at once.
 * Type 1 uses LegacyJumper with PushResultReporter, and type 2 uses PushJumper with TipsReporter.
 * Any other value only forwards the click.
 */
package com.tencent.tmf.push.impl.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.LegacyJumper;
import com.tencent.tmf.push.impl.PushJumper;
import com.tencent.tmf.push.impl.PushResultReporter;
import com.tencent.tmf.push.impl.TipsReporter;

public class FCMTransferActivity extends Activity {
  private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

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
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.info("FCMTransferActivity onCreate");

    String tmfKv = "";
    String tmfUri = "";
    String customKv = "";
    // A missing or unreadable extras bundle leaves all three values empty. An absent key yields
    // null from getString, which the isEmpty checks below treat like empty.
    try {
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
        logger.warn("FCMTransferActivity onCreate.getExtras() == null");
      } else {
        tmfKv = extras.getString("tmf_kv");
        tmfUri = extras.getString("tmf_uri");
        customKv = extras.getString("custom_kv");
        logger.info("tmf_kv={} tmf_uri={} custom_kv={}", tmfKv, tmfUri, customKv);
      }
    } catch (Throwable e) {
      logger.warn("FCMTransferActivity onCreate getExtras exception." + e.getMessage(), e);
      e.printStackTrace();
    }

    int jumpType = 1;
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

    if (!TextUtils.isEmpty(customKv)) {
      PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(customKv);
    }

    if (PushCenter.sProtocalType == 1) {
      LegacyJumper.jump(this, jumpType, tmfUri, customKv);
      PushResultReporter.getInstance().reportTmfKv(tmfKv, 3);
    } else if (PushCenter.sProtocalType == 2) {
      TMFPushMessage pushMessage = new TMFPushMessage();
      pushMessage.setTmfKv(tmfKv);
      // Jump type 1 targets LAUNCHER instead of the URI. The boolean result is reported as 1 on
      // success and 5 on failure, on a message that carries only tmf_kv.
      boolean result = PushJumper.jump(this, jumpType, jumpType == 1 ? "LAUNCHER" : tmfUri, customKv);
      TipsReporter.getInstance().enqueueReport(pushMessage, 3, result ? 1 : 5);
    }
    // finish is called on every path that completes onCreate.
    finish();
  }
}
