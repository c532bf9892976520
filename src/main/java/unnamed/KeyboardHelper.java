/*
 * Walks a view tree depth-first and gives every view except text fields a touch listener that
 * hides the keyboard on touch down. The listener replaces any touch listener a view already had.
 * Views added later get none, so setup must run again after the tree changes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Hides the soft keyboard when the user touches anything in a view tree that is not a text field.
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setup(Context context, View view) {
        if (view == null) return;
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideKeyboard(context, v);
                }
                // Returning false leaves the touch unconsumed, so clicks and scrolling still work.
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setup(context, group.getChildAt(i));
            }
        }
    }
}
