/*
 * Maps a push notification's jump type and parameter to an Intent, starts it, and reports through
 * the return value whether the jump succeeded. Unlike a fixed fallback, nothing is launched unless
 * a branch builds an intent. Type 1 opens the app's launch intent only when the parameter is
 * "LAUNCHER". Type 3 parses an intent URI and keeps it only if this app's own activities resolve
 * it. Type 2 builds a URL-opening intent, delegating to PushCenter's open-URL implementation when
 * one is registered. All branches share the same flag, extra and start step at the end.
 */
package com.tencent.tmf.push.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.push.api.PushCenter;

import java.net.URISyntaxException;
import java.util.List;

public class PushJumper {
    /**
     * A single logger shared by both static methods, tagged "TMF_PUSH".
     */
    private static Logger logger = TMFBaseLoggerFactory.getLogger("TMF_PUSH", "");

    /**
     * ret starts true and turns false only on a type 1 parameter mismatch, a type 3 parse or
     * resolve failure, or ActivityNotFoundException. So an empty jumpParam, an unknown jumpType,
     * or a null intent from the open-URL implementation all return true without starting anything.
     */
    public static boolean jump(Context context, int jumpType, String jumpParam, String pushExtra) {
        logger.info("doPushJump jumpType=" + jumpType + ",jumpParam=" + jumpParam);

        PackageManager pm = context.getPackageManager();
        Intent targetIntent = null;
        boolean ret = true;
        if (!TextUtils.isEmpty(jumpParam)) {
            if (jumpType == 1) {
                // For example, jumpParam "LAUNCHER" opens the app's launch intent, while any other
                // value returns false with no activity started.
                if ("LAUNCHER".equals(jumpParam)) {
                    // This may be null if the package has no launchable activity. The method still
                    // returns true in that case.
                    Intent launchItent = pm.getLaunchIntentForPackage(context.getPackageName());
                    targetIntent = launchItent;
                } else {
                    logger.warn("OPEN_APP but jumpParam is not match!");
                    ret = false;
                }
            } else if (jumpType == 3) {
                try {
                    Intent intent = Intent.parseUri(jumpParam, Intent.URI_INTENT_SCHEME);
                    if (isIntentResolvable(context, intent)) {
                        targetIntent = intent;
                    } else {
                        // Keeps targetIntent null, so the start block below is skipped for an
                        // intent outside this app.
                        targetIntent = null;
                        ret = false;
                        logger.warn("URI_INTENT_SCHEME intent is illegal!! " + intent);
                    }
                } catch (URISyntaxException e) {
                    logger.warn("push jump URISyntaxException:" + e.getMessage());
                    e.printStackTrace();
                    ret = false;
                }
            } else if (jumpType == 2) {
                // open the URL
                if (PushCenter.getOpenUrlImpl() != null) {
                    targetIntent = PushCenter.getOpenUrlImpl().getIntent2OpenUrl(context, jumpParam, pushExtra);
                } else {
                    Uri uri = Uri.parse(jumpParam);
                    targetIntent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
        }
        if (targetIntent != null) {
            // Without this flag, starting an activity from a non-Activity context throws.
            if ((targetIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {// new-task flag not set
                logger.warn("push jump intent has no new-task flag, need to add flag.");
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The receiving activity can read this extra to tell the launch came from push.
            targetIntent.putExtra("source", "tmfpush");
            try {
                context.startActivity(targetIntent);
                logger.info("start activity intent=" + targetIntent.toString());
            } catch (ActivityNotFoundException e) {
                logger.warn("push jump ActivityNotFoundException:" + e.getMessage());
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns true only when some resolved activity belongs to this app's package. Anything thrown
     * during the query, including errors, is logged and yields false.
     */
    private static boolean isIntentResolvable(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> info = packageManager.queryIntentActivities(intent, 0);
            if (info != null && info.size() > 0) {
                for (int i = 0; i < info.size(); i++) {
                    if (info.get(i).activityInfo != null &&
                            context.getPackageName().equals(info.get(i).activityInfo.applicationInfo.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            logger.error(e.toString());
        }
        return false;
    }
}
