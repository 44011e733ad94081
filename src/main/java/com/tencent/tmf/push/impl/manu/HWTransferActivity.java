/*
 * Handles a tapped push notification that launches this activity with the message in its data
 * Uri's query parameters. onCreate reads the global PushCenter.sProtocalType: value 1 runs the
 * legacy handler, value 2 the newer one, and any other value handles nothing. Both handlers take a
 * jump type and target from intentUri or webUri, pass a non-empty custom_kv payload to the push
 * service's click callback, and open the target. The activity then finishes itself, so it never
 * stays on screen.
 */
package com.tencent.tmf.push.impl.manu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.LegacyJumper;
import com.tencent.tmf.push.impl.PushJumper;
import com.tencent.tmf.push.impl.PushResultReporter;
import com.tencent.tmf.push.impl.TipsReporter;

public class HWTransferActivity extends Activity {

    private Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        logger.info("HWTransfer onCreate");

        // Read on every launch, so the protocol used is whatever PushCenter holds at the moment of
        // the tap.
        int protocalType = PushCenter.sProtocalType;
        if (protocalType == 1) {
            doOldProtocal();
        } else if (protocalType == 2) {
            doNewProtocal();
        }

        // Reached after either handler returns, including the early return when the Uri is
        // missing.
        finish();
    }

    private void doNewProtocal() {
        Intent intent = getIntent();

        Uri uri = intent.getData();
        if (uri == null) {
            logger.warn("HWTransfer, no uri");
            return;
        }
        logger.info("HWTransfer, uri={}", uri.toString());
        // Type 4 with an empty target is kept when neither parameter is set. intentUri wins over
        // webUri, and the literal LAUNCHER gives type 1 rather than 3. Example: intentUri=LAUNCHER
        // yields type 1 with param LAUNCHER, while a webUri with no intentUri yields type 2.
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

        // A missing tmf_kv or custom_kv is only logged; the message is still built and the jump
        // still runs with the null value.
        String tmfKv = uri.getQueryParameter("tmf_kv");
        if (TextUtils.isEmpty(tmfKv)) {
            logger.warn("tmf_kv is null!");
        }

        String customKv = uri.getQueryParameter("custom_kv");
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
        // The jump's boolean outcome becomes status 1 on success or 5 on failure in the queued
        // report.
        TipsReporter.getInstance().enqueueReport(tmfPushMessage, 3, result ? 1 : 5);
    }

    /**
     * Legacy path: it starts from type 1 and an empty payload, so a launch with no Uri still
     * reaches LegacyJumper with type 1 and empty strings. It has no LAUNCHER case and no type 4,
     * and it reports tmf_kv directly rather than through TipsReporter.
     */
    private void doOldProtocal() {
        Intent intent = getIntent();

        int jumpType = 1;
        String jumpParam = "";

        Uri uri = intent.getData();
        String jsonExtra = "";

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

            String tmfkv = uri.getQueryParameter("tmf_kv");
            if (TextUtils.isEmpty(tmfkv)) {
                logger.warn("tmf_kv is null!");
            } else {
                PushResultReporter.getInstance().reportTmfKv(tmfkv, 3);
            }

            jsonExtra = uri.getQueryParameter("custom_kv");
            if (TextUtils.isEmpty(jsonExtra)) {
                logger.warn("custom_kv is null!");
            } else {
                PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(jsonExtra);
            }
            logger.info("tmf_kv={} custom_kv={}", tmfkv, jsonExtra);
        }
        LegacyJumper.jump(this, jumpType, jumpParam, jsonExtra);
    }
}
