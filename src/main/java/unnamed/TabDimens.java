package unnamed;

import com.briterel.aa.R;

/** The app's dimen resources under the names the code uses (written by src/build/res-ids.py). */
public final class TabDimens {
    public static final int plain_tab_edge_margin = R.dimen.plain_tab_edge_margin;
    public static final int plain_tab_padding_start = R.dimen.plain_tab_padding_start;
    public static final int selectable_tab_margin = R.dimen.selectable_tab_margin;
    public static final int selectable_tab_padding = R.dimen.selectable_tab_padding;
    public static final int selected_corner_radius = R.dimen.selected_corner_radius;

    private TabDimens() {
    }
}
