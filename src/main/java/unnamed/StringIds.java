package unnamed;

import com.briterel.aa.R;

/** The app's string resources under the names the code uses (written by src/build/res-ids.py). */
public final class StringIds {
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int loading = R.string.loading;

    private StringIds() {
    }
}
