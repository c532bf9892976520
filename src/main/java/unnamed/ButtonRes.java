package unnamed;

import com.briterel.aa.R;

/** The app's string resources under the names the code uses (written by src/build/res-ids.py). */
public final class ButtonRes {
    public static final int cancel = R.string.cancel;

    private ButtonRes() {
    }
}
