/*
 * A bottom action sheet with two entries whose clicks and cancel become WXClickAction codes handed
 * to the listener from setWXClickListener; with no listener they are dropped.
 */
package com.tencent.base.wxstyle.title;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.base.listener.BottomDialogListener;
import com.tencent.base.view.dialog.BottomDialog;
import com.tencent.base.wxstyle.WXClickAction;
import com.tencent.base.wxstyle.WXClickListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The title bar's share sheet: refresh or copy the link; the choice goes to the listener as a
 * WXClickAction code.
 */
public class WXBottomDialog extends BottomDialog {

    private WXClickListener listener;

    public WXBottomDialog(@NonNull Context context) {
        super(context);
    }

    public void setWXClickListener(WXClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // When list already holds items the sheet is shown as it is; otherwise the two items and
        // their handler are supplied through setActionSheetData.
        if (list != null) {
            super.show();
            return;
        }
        setActionSheetData(new ArrayList<>(Arrays.asList("刷新", "复制链接")), new BottomDialogListener() {
            @Override
            public void onClick(int position) {
                // Position 0 maps to refresh and every other position to sharing the link.
                click(position == 0 ? WXClickAction.TITLE_BAR_ITEM_REFRESH : WXClickAction.TITLE_BAR_ITEM_SHARE_URL);
            }

            @Override
            public void onCancel() {
                click(WXClickAction.TITLE_BAR_ITEM_CANCEL);
            }
        });
    }

    private void click(int action) {
        if (listener != null) {
            listener.onClick(action);
        }
    }
}
