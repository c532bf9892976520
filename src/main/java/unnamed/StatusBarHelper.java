package unnamed;

import android.app.Activity;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

/**
 * What ImmersionBar (the app's status and navigation bar library) does not do itself: keeping a
 * bottom bar clear of the navigation bar when the window reaches under it.
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * Sets the view's bottom padding to the navigation bar's height (0 without one).
     */
    public static void setNavigationBarPadding(Activity activity, View view) {
        int height = ImmersionBar.hasNavigationBar(activity) ? ImmersionBar.getNavigationBarHeight(activity) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), height);
    }
}
