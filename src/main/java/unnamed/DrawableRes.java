package unnamed;

import com.briterel.aa.R;

/** The app's drawable resources under the names the code uses (written by src/build/res-ids.py). */
public final class DrawableRes {
    public static final int defaultImage = R.drawable.default_image;
    public static final int placeholder = R.drawable.placeholder;

    private DrawableRes() {
    }
}
