/*
 * Converts dp and sp to whole pixels and reads screen and system bar sizes from display metrics.
 * Each call reads the metrics afresh, so results follow the current configuration of the given
 * context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Unit conversion and screen metrics. The forms without a Context use the system display metrics.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Uses system-wide metrics, which can differ from an app context's resources.
     */
    public static int dp2px(float dp) {
        return dp2px(Resources.getSystem().getDisplayMetrics(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return dp2px(context.getResources().getDisplayMetrics(), dp);
    }

    private static int dp2px(DisplayMetrics metrics, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 1 dp at density
        // 1.5 gives 1.5 + 0.5 = 2, where truncation alone gives 1.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // sp also follows the user's font size setting.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /** 0 when the device has no navigation bar dimension. */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * Looks up a platform dimension by name; an id of 0 means the device defines none, giving 0
     * instead of an exception.
     */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
