package unnamed;

import com.briterel.aa.R;

/** The app's id resources under the names the code uses (written by src/build/res-ids.py). */
public final class TabViewIds {
    public static final int background = R.id.background;
    public static final int title = R.id.title;

    private TabViewIds() {
    }
}
