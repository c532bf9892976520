package unnamed;

import com.briterel.aa.R;

/** The app's style resources under the names the code uses (written by src/build/res-ids.py). */
public final class StyleRes {
    public static final int dialog_style = R.style.dialog_style;

    private StyleRes() {
    }
}
