/*
 * Shows a single-button modal dialog whose body is one text view: every constructor switches the
 * base dialog to single-button mode, and getContentView inflates the text layout and keeps its
 * text view for setText.
 */
package com.tencent.base.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.base.R;
import com.tencent.base.util.ViewUtils;

public class TextDialog extends BaseModelDialog {

    private TextView tvText;

    public TextDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public TextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public TextDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        isShowSingleButton(true);
    }

    @Override
    public View getContentView() {
        View view = View.inflate(getContext(), R.layout.dialog_text, null);
        tvText = view.findViewById(R.id.tv_content);
        return view;
    }

    /**
     * Null or empty text is ignored and the current text stays; tvText is only assigned in
     * getContentView, so this needs that to have run first.
     */
    public void setText(String text){
       if(!TextUtils.isEmpty(text)){
           ViewUtils.setText(tvText,text);
       }
    }
}
