package unnamed;

import com.briterel.aa.R;

/** The app's id resources under the names the code uses (written by src/build/res-ids.py). */
public final class IdRes {
    public static final int add = R.id.add;
    public static final int bottom_line = R.id.bottom_line;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int container = R.id.container;
    public static final int scrollView = R.id.scrollView;
    public static final int title = R.id.title;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tv_duration = R.id.tv_duration;

    private IdRes() {
    }
}
