package unnamed;

import com.briterel.aa.R;

/** The app's drawable resources under the names the code uses (written by src/build/res-ids.py). */
public final class DrawableIds {
    public static final int indicator = R.drawable.indicator;
    public static final int t_l_s = R.drawable.t_l_s;
    public static final int t_l_s_ds = R.drawable.t_l_s_ds;
    public static final int t_l_s_s = R.drawable.t_l_s_s;
    public static final int t_l_st = R.drawable.t_l_st;

    private DrawableIds() {
    }
}
