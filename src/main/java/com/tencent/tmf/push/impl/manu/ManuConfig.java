package com.tencent.tmf.push.impl.manu;

import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.impl.PushTokenStore;

/** Takes the Oppo (Heytap) registration result: a new register id is stored and reported as the push token. */
public class ManuConfig implements ICallBackResultService {

    @Override
    public void onRegister(int code, String registerId) {
        Log.i("TMF_PUSH", "oppo onRegister code=" + code + ", registerId=" + registerId);
        // A register id equal to the stored token is neither stored nor reported again. A failed
        // registration (code other than 0) also skips this.
        if (code == 0 && !TextUtils.isEmpty(registerId)
                && !PushTokenStore.getInstance().getToken().equals(registerId)) {
            PushTokenStore.getInstance().setToken(registerId);
            ProfileManager.setPushToken(registerId);
        }
        // The app hears every result, failures included, with the vendor's code and an empty
        // message.
        PushCenter.getTMFPushServiceImpl().onRegisterResult(code, "");
    }
}
