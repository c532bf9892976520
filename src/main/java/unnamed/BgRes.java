package unnamed;

import com.briterel.aa.R;

/** The app's drawable resources under the names the code uses (written by src/build/res-ids.py). */
public final class BgRes {
    public static final int cellBg = R.drawable.cell_bg;
    public static final int dataCellBg = R.drawable.data_cell_bg;
    public static final int lastCellBg = R.drawable.last_cell_bg;
    public static final int lastDataCellBg = R.drawable.last_data_cell_bg;

    private BgRes() {
    }
}
