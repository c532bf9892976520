package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.R;

/**
 * Gives a view the app's theme colour (the themeColor attribute of the context's theme): the text
 * colour of a TextView, the background of any other view.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void applyTheme(Context context, View view) {
        if (view == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(R.attr.themeColor, value, true)) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(value.data);
        } else {
            view.setBackgroundColor(value.data);
        }
    }
}
