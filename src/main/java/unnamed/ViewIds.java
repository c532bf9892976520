package unnamed;

import com.briterel.aa.R;

/** The app's id resources under the names the code uses (written by src/build/res-ids.py). */
public final class ViewIds {
    public static final int tabContent = R.id.tabContent;
    public static final int tabStrip = R.id.tabStrip;

    private ViewIds() {
    }
}
