package unnamed;

import com.briterel.aa.R;

/** The app's layout resources under the names the code uses (written by src/build/res-ids.py). */
public final class TabLayouts {
    public static final int plain_tab = R.layout.plain_tab;
    public static final int selectable_tab = R.layout.selectable_tab;

    private TabLayouts() {
    }
}
