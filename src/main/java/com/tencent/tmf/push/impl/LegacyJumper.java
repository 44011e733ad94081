/*
 * Turns a push notification's jump type and parameter into an Intent and starts it from the given
 * context, reporting nothing back to the caller. The target defaults to this app's own launch
 * intent. Type 3 replaces it with a parsed intent URI, but only if one of this app's own
 * activities can handle it. Type 2 replaces it with a URL-opening intent. Every failure is logged
 * and either falls back to the launch intent or starts nothing.
 */
package com.tencent.tmf.push.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.push.api.PushCenter;

import java.net.URISyntaxException;
import java.util.List;

public class LegacyJumper {

    /**
     * Any jumpType other than 2 or 3, or an empty jumpParam, opens the app's launch intent. For
     * example, jumpType 3 with an unresolvable URI still opens the launch intent, because
     * targetItent keeps its default.
     */
    public static void jump(Context context, int jumpType, String jumpParam, String pushExtra){
        Log.i("TMF_PUSH", "doPushJump jumpType="+jumpType+",jumpParam="+jumpParam);

        PackageManager pm = context.getPackageManager();
        Intent launchItent = pm.getLaunchIntentForPackage(context.getPackageName());
        // The default stays in place unless a branch below replaces it. It may be null when the
        // package has no launchable activity.
        Intent targetItent = launchItent;

        if(!TextUtils.isEmpty(jumpParam)) {
            if (jumpType == 3) {
                try {
                    Intent intent = Intent.parseUri(jumpParam, Intent.URI_INTENT_SCHEME);
                    // The URI is used only when it resolves to an activity inside this app's
                    // package.
                    if (isIntentResolvable(context, intent)) {
                        targetItent = intent;
                    } else {
                        Log.w("TMF_PUSH", "URI_INTENT_SCHEME intent is illegal!! "+intent);
                    }
                } catch (URISyntaxException e) {
                    Log.w("TMF_PUSH", "push jump URISyntaxException:"+e.getMessage());
                    e.printStackTrace();
                }
            } else if (jumpType == 2) {
                // open the URL
                if (PushCenter.getOpenUrlImpl() != null) {
                    // The registered open-URL implementation may return null, in which case
                    // nothing is started.
                    targetItent = PushCenter.getOpenUrlImpl().getIntent2OpenUrl(context, jumpParam, pushExtra);
                } else {
                    Uri uri = Uri.parse(jumpParam);
                    targetItent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
        }
        if(targetItent != null) {
            // Without this flag, starting an activity from a non-Activity context such as a
            // service or receiver throws.
            if((targetItent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {// new-task flag not set
                Log.w("TMF_PUSH", "push jump intent has no new-task flag, need to add flag.");
                targetItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The extra is added to every intent started here, so the receiving activity can tell
            // the launch came from push.
            targetItent.putExtra("source", "tmfpush");
            try {
                context.startActivity(targetItent);
            } catch (ActivityNotFoundException e) {
                Log.w("TMF_PUSH", "push jump ActivityNotFoundException:"+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if at least one matching activity's application package equals this app's
     * package. An empty result, a null activityInfo or any exception during the lookup yields
     * false.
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
        } catch (Exception e) {
            Log.e("TMF_PUSH", e.toString());
        }
        return false;
    }
}
