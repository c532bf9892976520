package unnamed;

import com.briterel.aa.R;

/** The app's styleable resources under the names the code uses (written by src/build/res-ids.py). */
public final class Styleable {
    public static final int[] ClearEditText = R.styleable.ClearEditText;
    public static final int ClearEditText_icon = R.styleable.ClearEditText_icon;

    private Styleable() {
    }
}
