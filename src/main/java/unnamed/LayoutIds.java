package unnamed;

import com.briterel.aa.R;

/** The app's layout resources under the names the code uses (written by src/build/res-ids.py). */
public final class LayoutIds {
    public static final int PRIVACY_DIALOG = R.layout.privacy_dialog;
    public static final int SPLASH_ACTIVITY = R.layout.splash_activity;
    public static final int dialog_relogin = R.layout.dialog_relogin;
    public static final int mainLayout = R.layout.main_layout;
    public static final int tabItem = R.layout.tab_item;

    private LayoutIds() {
    }
}
