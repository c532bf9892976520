package unnamed;

import com.briterel.aa.R;

/** The app's color resources under the names the code uses (written by src/build/res-ids.py). */
public final class ColorRes {
    public static final int colorTabNormal = R.color.colorTabNormal;
    public static final int colorTabSelected = R.color.colorTabSelected;

    private ColorRes() {
    }
}
