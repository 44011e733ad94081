/*
 * Shows and hides the soft keyboard through InputMethodManager. Hiding uses the view's window
 * token and showing uses the view itself. Some methods also report whether the input method is
 * active.
 */
package com.tencent.base.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * @param view
     * @return 输入框是否处于激活状态
     */
    public static boolean hideKeyboardIsActive(View view) {
        // The hide request is sent first, so the returned isActive reflects the state after hiding
        // was requested.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return false;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return imm.isActive();
    }

    /**
     * 获取输入框状态
     */

    public static boolean isActive(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.isActive();
        }
        return false;
    }

    /**
     * 弹出软键盘
     */

    public static boolean isSHowKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        // The keyboard is shown again only when the hide call returns true. Otherwise the method
        // returns false, and only the hide request has been made.
        boolean isChecked = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (isChecked) {
            imm.showSoftInput(view, 0);
            return true;
        }
        return false;
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // showSoftInput acts on a focused view, so focus is requested first.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }
}
