package unnamed;

import com.briterel.aa.R;

/** The app's color resources under the names the code uses (written by src/build/res-ids.py). */
public final class TabColors {
    public static final int selected = R.color.selected;
    public static final int unselected_background = R.color.unselected_background;

    private TabColors() {
    }
}
