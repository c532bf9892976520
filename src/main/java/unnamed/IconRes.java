package unnamed;

import com.briterel.aa.R;

/** The app's drawable resources under the names the code uses (written by src/build/res-ids.py). */
public final class IconRes {
    public static final int share = R.drawable.share;

    private IconRes() {
    }
}
