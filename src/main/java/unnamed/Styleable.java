package unnamed;

import com.briterel.aa.R;

/** The app's styleable resources under the names the code uses (written by src/build/res-ids.py). */
public final class Styleable {

    private Styleable() {
    }
}
