package unnamed;

import com.briterel.aa.R;

/** The app's drawable resources under the names the code uses (written by src/build/res-ids.py). */
public final class DrawableIds {

    private DrawableIds() {
    }
}
