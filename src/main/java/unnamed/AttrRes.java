package unnamed;

import com.briterel.aa.R;

/** The app's attr resources under the names the code uses (written by src/build/res-ids.py). */
public final class AttrRes {
    public static final int themeColor = R.attr.themeColor;

    private AttrRes() {
    }
}
