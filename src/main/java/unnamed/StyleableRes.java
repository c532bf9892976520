package unnamed;

import com.briterel.aa.R;

/** The app's styleable resources under the names the code uses (written by src/build/res-ids.py). */
public final class StyleableRes {
    public static final int[] ToolsBarView = R.styleable.ToolsBarView;
    public static final int ToolsBarView_columns = R.styleable.ToolsBarView_columns;
    public static final int ToolsBarView_rows = R.styleable.ToolsBarView_rows;

    private StyleableRes() {
    }
}
