// Part of the device that hosts the app (see AppHost): the keyboard's text. "type TEXT" taps the text field that
// has the focus in the front activity (else its first shown one), types TEXT into it in place of what it held,
// and presses the keyboard's action key (search, send, done: the field's IME action).
package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

final class Typing {
    private Typing() {
    }

    static void type(Activity front, String text) {
        EditText field = front.getCurrentFocus() instanceof EditText ? (EditText) front.getCurrentFocus() : first(front.getWindow().getDecorView());
        if (field == null) {
            throw new IllegalArgumentException("no text field shown");
        }
        if (!field.hasFocus()) {
            field.performClick();
        }
        field.setText(text);
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        System.out.println("typed: " + text);
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    private static EditText first(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = first(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
