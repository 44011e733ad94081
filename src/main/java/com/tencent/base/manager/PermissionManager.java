/*
 * Requests runtime permissions through PermissionX and explains any refused ones with a
 * PermissionDialog whose lines come from a raw JSON resource. checkPermission first drops the call
 * for a destroyed activity, loads the JSON on first use, then builds and runs the request on the
 * UI thread. Both the explain-reason step and the go-to-settings step map the listed permission
 * names to "Title：Memo" lines through getTitleList. The listener hears accept only when every
 * permission is granted, and refuse otherwise.
 */
package com.tencent.base.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.base.R;
import com.tencent.base.util.LogUtils;
import com.tencent.base.util.ProcessUtils;
import com.tencent.base.view.dialog.PermissionDialog;

import com.google.common.io.CharStreams;
import com.permissionx.guolindev.PermissionX;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionManager {

    /**
     * Cached raw-resource text; it stays empty until a load succeeds, so a failed load is tried
     * again on the next check.
     */
    private String json = "";
    public static class SingletonClassInstance {
        /**
         * Built when the holder class is first used, which the JVM's class initialisation does
         * once, even across threads.
         */
        private static final PermissionManager instance = new PermissionManager();

        private SingletonClassInstance() {}
    }

    public static PermissionManager getInstance() {
        return PermissionManager.SingletonClassInstance.instance;
    }

    private PermissionManager() {

    }

    public void checkPermission(final Activity activity, final String[] permissions, final PermissionListener listener) {
        // A destroyed activity gets no request and no listener callback at all.
        if (ProcessUtils.assertIsDestroy(activity)) {
            return;
        }
        if (TextUtils.isEmpty(json)) {
            parseJson(activity);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity must be an AppCompatActivity; this cast throws for any other type.
                PermissionX.init((AppCompatActivity) activity)
                        .permissions(permissions)
                        .onExplainRequestReason((explainScope, l, executor) -> {
                            PermissionDialog dialog = new PermissionDialog(activity);
                            dialog.setData(l, getTitleList(l), false);
                            explainScope.showRequestReasonDialog(dialog);
                        })
                        .onForwardToSettings((forwardScope, l) -> {
                            PermissionDialog dialog = new PermissionDialog(activity);
                            dialog.setData(l, getTitleList(l), false);
                            forwardScope.showForwardToSettingsDialog(dialog);
                        })
                        .request(((allGranted, grantedList, deniedList) -> {
                            // A partial grant still counts as a refusal; a null listener is simply
                            // not told.
                            if (allGranted) {
                                if (listener != null) {
                                    listener.accept();
                                }
                            } else {
                                if (listener != null) {
                                    listener.refuse();
                                }
                            }
                        }));
            }
        });

    }

    /**
     * For each permission name, finds the first PermissionList entry whose Key equals it and whose
     * Title is not empty, and adds "Title：Memo". Names without a match are skipped, so the result
     * can be shorter than the input; with no JSON loaded it is empty. For example, a list of three
     * where one has no entry gives two lines.
     */
    private List<String> getTitleList(List<String> list) {
        List<String> resList = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return resList;
        }
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            LogUtils.d("被拒绝的权限：" + key);
            try {
                // The whole JSON is parsed again for each permission, and a parse error skips only
                // that permission.
                JSONObject object = new JSONObject(json);
                JSONArray permissionLists = object.optJSONArray("PermissionList");
                for (int j = 0; j < permissionLists.length(); j++) {
                    JSONObject permissionList = permissionLists.optJSONObject(j);
                    if (permissionList != null) {
                        String permissionKey = permissionList.optString("Key");
                        String permissionTitle = permissionList.optString("Title");
                        String permissionMemo = permissionList.optString("Memo");
                        if (!TextUtils.isEmpty(permissionKey) && !TextUtils.isEmpty(permissionTitle) && permissionKey.equals(key)) {
                            resList.add(permissionTitle + "：" + permissionMemo);
                            break;
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resList;
    }

    public interface PermissionListener {
        void accept();

        void refuse();
    }

    private void parseJson(Activity activity) {
        try {
            // Reads the whole permission_list resource as UTF-8 text; any failure is printed and
            // leaves json empty.
            InputStream inputStream = activity.getResources().openRawResource(R.raw.permission_list);
            json = CharStreams.toString(new InputStreamReader(inputStream, "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
