package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts with the app's look: a rounded box in the given background colour with text in the given
 * colour.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * @param longDuration    Toast.LENGTH_LONG when true, LENGTH_SHORT otherwise
     * @param textColor       ARGB text colour (-1 is white)
     * @param backgroundColor ARGB box colour (0xBB000000 is translucent black)
     */
    public static void showToast(Context context, CharSequence text, boolean longDuration, int textColor,
                                 int backgroundColor) {
        if (context == null || text == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TextView view = new TextView(app);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        int padH = DensityUtils.dp2px(app, 16);
        int padV = DensityUtils.dp2px(app, 10);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(DensityUtils.dp2px(app, 6));
        view.setBackground(background);
        Toast toast = new Toast(app);
        toast.setView(view);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
