/*
 * Handles a tapped push notification whose message arrives as Intent extras rather than a Uri.
 * onCreate dispatches on PushCenter.sProtocalType, running the legacy handler for 1 and the newer
 * one for 2. Each handler walks every extra, pulls out tmf_kv and tmf_uri, and collects all
 * remaining extras into a JSON object that becomes the custom payload. The form of the target then
 * decides the jump type, the payload goes to the push service's click callback, the jump runs, and
 * the handler finishes the activity itself.
 */
package com.tencent.tmf.push.impl.manu;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class OppoTransferActivity extends Activity{

    private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("TMF_PUSH", "OppoTransferActivity onCreate");

        int protocalType = PushCenter.sProtocalType;
        if (protocalType == 1) {
            doOldProtocal();
        } else if (protocalType == 2) {
            doNewProtocal();
        }
    }

    private void doNewProtocal() {
        String uri = "";
        JSONObject extra = new JSONObject();
        String tmfKv = "";
        // The whole walk over the extras is guarded. A failure partway through keeps whatever keys
        // were collected before it and falls through to the jump with the remaining defaults.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                logger.warn("OppoTransferActivity onCreate.getExtras() == null");
            } else {
                logger.info("bundle:" + bundle.toString());
                logger.info("tmf_kv:" + String.valueOf(bundle.getString("tmf_kv")));
                logger.info("tmf_uri:" + String.valueOf(bundle.getString("tmf_uri")));
                Set<String> keySet = bundle.keySet();
                if (keySet != null) {
                    Iterator<String> it = keySet.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        logger.info("extra key=" + key + ",value=" + bundle.getString(key));
                        if (key.equals("tmf_kv")) {
                            tmfKv = bundle.getString(key);
                        } else if (key.equals("tmf_uri")) {
                            uri = bundle.getString(key);
                        } else {
                            // Values are read with getString, so a non-String extra comes back as
                            // null, and JSONObject.put with a null value removes the key instead
                            // of storing it.
                            extra.put(key, bundle.getString(key));
                        }
                    }
                }
            }
        } catch (Throwable th) {
            this.logger.warn("OppoTransferActivity onCreate getExtras:" + th.getMessage());
            th.printStackTrace();
        }
        // The shape of tmf_uri picks the type: LAUNCHER gives 1, a string starting with intent
        // gives 3, one accepted by isHttpUrl gives 2, and anything else, including empty, stays 4.
        // The prefix test runs first, so an intent string is never checked as a URL.
        int jumpType = 4;
        if (!TextUtils.isEmpty(uri)) {
            if ("LAUNCHER".equals(uri)) {
                jumpType = 1;
            } else if (uri.startsWith("intent")) {
                jumpType = 3;
            } else if (isHttpUrl(uri)) {
                jumpType = 2;
            }
        }

        TMFPushMessage pushMessage = new TMFPushMessage();
        pushMessage.setJumpType(jumpType);
        pushMessage.setJumpParam(uri);
        // The JSON of leftover extras is never empty text. With no leftovers it is {}, so the
        // click callback below still fires.
        pushMessage.setJsonExtra(extra.toString());
        pushMessage.setTmfKv(tmfKv);
        pushMessage.setSource(0);
        logger.info("OppoTransferActivity, {}", pushMessage.toString());
        String jsonExtra = pushMessage.getJsonExtra();
        if (!TextUtils.isEmpty(jsonExtra)) {
            PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
        }

        boolean result = PushJumper.jump(this, pushMessage.getJumpType(), pushMessage.getJumpParam(), jsonExtra);
        TipsReporter.getInstance().enqueueReport(pushMessage, 3, result ? 1 : 5);

        finish();

    }

    /**
     * Returns false for null or empty input before either check. Otherwise it returns true when
     * the platform's web-URL pattern matches the whole string or when URLUtil.isValidUrl accepts
     * it.
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url);
    }

    private void doOldProtocal() {
        String uri = "";
        JSONObject extra = new JSONObject();
        String tmfKv = "";

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                Log.w("TMF_PUSH", "OppoTransferActivity onCreate.getExtras() == null");
            } else {
                Log.i("TMF_PUSH", "bundle:" + bundle.toString());
                Log.i("TMF_PUSH", "tmf_kv:" + String.valueOf(bundle.getString("tmf_kv")));
                Log.i("TMF_PUSH", "tmf_uri:" + String.valueOf(bundle.getString("tmf_uri")));
                Set<String> keySet = bundle.keySet();
                if (keySet != null) {
                    Iterator<String> it = keySet.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        Log.i("TMF_PUSH", "extra key=" + key + ",value=" + bundle.getString(key));
                        if (key.equals("tmf_kv")) {
                            tmfKv = bundle.getString(key);
                        } else if (key.equals("tmf_uri")) {
                            uri = bundle.getString(key);
                        } else {
                            extra.put(key, bundle.getString(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("TMF_PUSH", "OppoTransferActivity onCreate getExtras:" + e.getMessage());
            e.printStackTrace();
        }

        // Legacy path: the click callback fires before the type is chosen, the type defaults to 1
        // with no LAUNCHER or type 4 case, and tmf_kv is reported after LegacyJumper runs.
        String jsonExtra = extra.toString();

        Log.i("TMF_PUSH", "jsonExtra=" + jsonExtra);
        if (!TextUtils.isEmpty(jsonExtra)) {
            PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
        }

        int jumpType = 1;
        if (!TextUtils.isEmpty(uri)) {
            if (uri.startsWith("intent")) {
                jumpType = 3;
            } else if (isHttpUrl(uri)) {
                jumpType = 2;
            }
        }
        LegacyJumper.jump(this, jumpType, uri, jsonExtra);
        PushResultReporter.getInstance().reportTmfKv(tmfKv, 3);

        finish();
    }
}
