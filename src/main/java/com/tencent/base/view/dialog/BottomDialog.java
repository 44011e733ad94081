/*
 * Action-sheet bottom dialog: setActionSheetData puts a list of strings into the inherited list
 * view, wires item and cancel clicks to a BottomDialogListener, and shows the dialog. An item tap
 * reports the item's position and closes the dialog; cancel closes it first and then reports.
 */
package com.tencent.base.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.listener.BottomDialogListener;
import com.tencent.base.util.UIUtils;

import java.util.ArrayList;

/**
 * @Description: 底部对话框
 */
public class BottomDialog extends BottomListDialog {

    public BottomDialog(@NonNull Context context) {
        super(context);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setActionSheetData(ArrayList<String> mList, BottomDialogListener listener) {
        // A null or empty list shows a toast and returns, so the dialog is not shown.
        if (null == mList || mList.isEmpty()) {
            UIUtils.showToast(getContext(), "itemList为空");
            return;
        }

        this.list = mList;
        // The listener is called before dismiss, so it runs while the dialog is still showing; i
        // is the tapped row's position.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (listener != null) {
                listener.onClick(i);
            }
            dismiss();
        });
        // Here dismiss runs first and then the listener's onCancel.
        tvCancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        // A new adapter is set on every call, after the list field is replaced.
        listView.setAdapter(new BottomAdapter());
        show();

    }


}
