package unnamed;

import com.briterel.aa.R;

/** The app's color resources under the names the code uses (written by src/build/res-ids.py). */
public final class ColorIds {
    public static final int black1 = R.color.black1;
    public static final int tabNormalLine = R.color.tabNormalLine;
    public static final int tabNormalText = R.color.tabNormalText;
    public static final int tabSelected = R.color.tabSelected;

    private ColorIds() {
    }
}
