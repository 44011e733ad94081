/*
 * Shows the PermissionX rationale step with a custom layout: a message naming the app or asking
 * for manual settings, then one row per permission title. setData stores the permissions, titles
 * and button mode, and onCreate builds the views from them, so setData must come before the dialog
 * is shown. The base class gets the two buttons and the list to request through the overridden
 * getters.
 */
package com.tencent.base.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.R;
import com.tencent.base.util.AppUtils;
import com.tencent.base.util.LogUtils;

import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.List;

public class PermissionDialog extends RationaleDialog {

    private TextView negativeBtn;
    private TextView positiveBtn;
    private TextView messageText;
    private LinearLayout permissionLayout;
    private List<String> permissions;
    private List<String> titleList;

    /**
     * True hides the negative button and the divider and asks the user to turn the permissions on
     * by hand; false shows both buttons and names the app as requiring them.
     */
    private boolean isSingleButton;

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.transparent_half_dialog);
    }

    public PermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PermissionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_refused);
        permissionLayout = findViewById(R.id.fl_layout);
        messageText = findViewById(R.id.messageText);
        negativeBtn = findViewById(R.id.negativeBtn);
        positiveBtn = findViewById(R.id.positiveBtn);
        messageText = findViewById(R.id.messageText);
        View dividerView = findViewById(R.id.divide_view);
        if (isSingleButton) {
            dividerView.setVisibility(View.GONE);
            positiveBtn.setVisibility(View.VISIBLE);
            negativeBtn.setVisibility(View.GONE);
            messageText.setText("您需要手动开启以下权限");
        } else {
            dividerView.setVisibility(View.VISIBLE);
            negativeBtn.setVisibility(View.VISIBLE);
            positiveBtn.setVisibility(View.VISIBLE);
            messageText.setText("\"" + AppUtils.getAppName(getContext()) + "\"必须使用以下权限");
        }

        // One row per title: a permission with no entry in permission_list.json has none.
        for (int i = 0; i < titleList.size(); i++) {
            String title = titleList.get(i);
            View view1 = getLayoutInflater().inflate(R.layout.dialog_permissions_item, null);
            TextView textView = view1.findViewById(R.id.tv_item);
            textView.setText(title);
            permissionLayout.addView(view1);
        }
    }

    @NonNull
    @Override
    public View getPositiveButton() {
        return positiveBtn;
    }

    @Nullable
    @Override
    public View getNegativeButton() {
        // Returned even in single-button mode, where the view is GONE, so the user cannot tap it
        // there.
        return negativeBtn;
    }

    public void setData(List<String> permissions,
                        List<String> titleList,
                        boolean isSingleButton) {
        // Only stored; nothing is redrawn, so calling setData after onCreate has run leaves the
        // built views unchanged.
        this.isSingleButton = isSingleButton;
        this.permissions = permissions;
        this.titleList = titleList;
    }

    @NonNull
    @Override
    public List<String> getPermissionsToRequest() {
        // Logs only the count; a null permissions list, as when setData was never called, throws
        // here.
        LogUtils.d(permissions.size());
        return permissions;
    }
}
