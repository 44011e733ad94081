/*
 * Handles a tapped push notification whose target sits in the data Uri's query parameters, while
 * tmf_kv and custom_kv travel as Intent extras. onCreate first logs every extra key, then
 * dispatches on PushCenter.sProtocalType. Value 1 runs the legacy handler with LegacyJumper, value
 * 2 runs the newer one with PushJumper and a TipsReporter entry, and other values do nothing. The
 * activity finishes after dispatch in every case.
 */
package com.tencent.tmf.push.impl.manu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class VivoTransferActivity extends Activity {

    private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("TMF_PUSH", "VivoTransferActivity onCreate");

        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the launching Intent has no extras, and the empty set
        // keeps the logging loop free of a null check.
        Set<String> keySet = bundle != null ? bundle.keySet() : Collections.<String>emptySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            logger.info(key);
        }

        int protocalType = PushCenter.sProtocalType;
        if (protocalType == 1) {
            doOldProtocal();
        } else if (protocalType == 2) {
            doNewProtocal();
        }

        finish();

    }

    private void doNewProtocal() {
        Intent intent = getIntent();

        Uri uri = intent.getData();
        if (uri == null) {
            logger.warn("VivoTransfer, no uri");
            return;
        }
        logger.info("HWTransfer, uri={}", uri.toString());
        // intentUri beats webUri; LAUNCHER maps to 1, any other intentUri to 3, and webUri to 2.
        // With neither set, the type stays 4 with an empty target.
        int jumpType = 4;
        String jumpParam = "";

        String intentUri = uri.getQueryParameter("intentUri");
        if (!TextUtils.isEmpty(intentUri)) {
            jumpParam = intentUri;
            if ("LAUNCHER".equals(intentUri)) {
                jumpType = 1;
            } else {
                jumpType = 3;
            }
        } else {
            String webUri = uri.getQueryParameter("webUri");
            if (!TextUtils.isEmpty(webUri)) {
                jumpParam = webUri;
                jumpType = 2;
            }
        }


        // Unlike the target, these keys come from the extras, so a tmf_kv sent only as a Uri query
        // parameter is not seen here.
        String tmfKv = intent.getStringExtra("tmf_kv");
        if (TextUtils.isEmpty(tmfKv)) {
            logger.warn("tmf_kv is null!");
        }

        String customKv = intent.getStringExtra("custom_kv");
        if (TextUtils.isEmpty(customKv)) {
            logger.warn("custom_kv is null!");
        }

        logger.info("tmf_kv={} custom_kv={}", tmfKv, customKv);


        TMFPushMessage tmfPushMessage = new TMFPushMessage();
        tmfPushMessage.setJumpType(jumpType);
        tmfPushMessage.setJumpParam(jumpParam);
        tmfPushMessage.setTmfKv(tmfKv);
        tmfPushMessage.setJsonExtra(customKv);
        tmfPushMessage.setSource(0);
        String jsonExtra = tmfPushMessage.getJsonExtra();

        if (!TextUtils.isEmpty(jsonExtra)) {
            logger.info("HWTransfer onNotificationMsgClicked");
            PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
        }
        //跳转到指定的界面uri
        boolean result = PushJumper.jump(this, tmfPushMessage.getJumpType(), tmfPushMessage.getJumpParam(), jsonExtra);
        // Status 1 goes with a successful jump and 5 with a failed one.
        TipsReporter.getInstance().enqueueReport(tmfPushMessage, 3, result ? 1 : 5);

    }

    /**
     * Returns false for null or empty input. Otherwise it returns true when either the platform's
     * web-URL pattern or URLUtil.isValidUrl accepts the string.
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url);
    }

    private void doOldProtocal() {
        Intent intent = getIntent();

        int jumpType = 1;
        String jumpParam = "";

        Uri uri = intent.getData();

        // customKv starts empty, so a launch with no Uri still reaches LegacyJumper with type 1,
        // an empty target and an empty payload. Extras are only read when a Uri exists.
        String customKv = "";
        if (uri != null) {
            logger.info("uri={}", uri.toString());
            String intentUri = uri.getQueryParameter("intentUri");
            if (!TextUtils.isEmpty(intentUri)) {
                jumpType = 3;
                jumpParam = intentUri;
            } else {
                String webUri = uri.getQueryParameter("webUri");
                if (!TextUtils.isEmpty(webUri)) {
                    jumpType = 2;
                    jumpParam = webUri;
                }
            }

            String tmfkv = intent.getStringExtra("tmf_kv");
            if (TextUtils.isEmpty(tmfkv)) {
                logger.warn("tmf_kv is null!");
            } else {
                // Reached only with a non-empty value.
                PushResultReporter.getInstance().reportTmfKv(tmfkv, 3);
            }

            customKv = intent.getStringExtra("custom_kv");
            if (TextUtils.isEmpty(customKv)) {
                logger.warn("custom_kv is null!");
            } else {
                PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(customKv);
            }
            logger.info("tmf_kv={} custom_kv={}", tmfkv, customKv);
        }
        LegacyJumper.jump(this, jumpType, jumpParam, customKv);
    }

}
