/*
 * Receives the registration id from the vivo push SDK. When the id is non-empty and differs from
 * the stored token, it saves the id and reports it as the push token through ProfileManager, so an
 * unchanged id causes no report.
 */
package com.tencent.tmf.push.impl.manu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VPushMessageReceiver extends OpenClientPushMessageReceiver
{
  @Override
  public void onReceiveRegId(Context context, String regId) {
    Log.i("TMF_PUSH", "onReceiveRegId regId = " + regId);
    if (!TextUtils.isEmpty(regId)) {
      if (!PushTokenStore.getInstance().getToken().equals(regId)) {
        PushTokenStore.getInstance().setToken(regId);

        //上报token
        ProfileManager.setPushToken(regId);
      }
    }
  }
}
