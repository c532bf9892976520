package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;

/**
 * Small view helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Hides the soft keyboard shown for the window that holds view. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            ((Activity) context).getCurrentFocus().clearFocus();
        }
    }

    public static void setTransitionName(View view, String name) {
        ViewCompat.setTransitionName(view, name);
    }

    /** Makes a container that is added without layout params fill its parent. */
    public static void setupLayout(Context context, ViewGroup layout) {
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
