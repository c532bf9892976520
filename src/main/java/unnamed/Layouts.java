package unnamed;

import com.briterel.aa.R;

/** The app's layout resources under the names the code uses (written by src/build/res-ids.py). */
public final class Layouts {
    public static final int tabFragment = R.layout.tab_fragment;

    private Layouts() {
    }
}
