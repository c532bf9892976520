/*
 * Gives the app's drawable ids as constants: each field copies one R.drawable id so code can name
 * these backgrounds through this class, and the private constructor keeps it from being created.
 */
package unnamed;

import com.briterel.aa.R;

/** The app's drawable resources under the names the code uses (written by src/build/res-ids.py). */
public final class BackgroundRes {
    public static final int bg_activity_label = R.drawable.bg_activity_label;
    public static final int bg_activity_rate = R.drawable.bg_activity_rate;
    public static final int bg_button_disabled = R.drawable.bg_button_disabled;
    public static final int bg_button_enabled = R.drawable.bg_button_enabled;
    /**
     * The commission and supplier ids come in pairs, a plain one and one ending in _disabled.
     */
    public static final int bg_commission_label = R.drawable.bg_commission_label;
    public static final int bg_commission_label_disabled = R.drawable.bg_commission_label_disabled;
    public static final int bg_commission_rate = R.drawable.bg_commission_rate;
    public static final int bg_commission_rate_disabled = R.drawable.bg_commission_rate_disabled;
    public static final int bg_supplier = R.drawable.bg_supplier;
    public static final int bg_supplier_disabled = R.drawable.bg_supplier_disabled;

    private BackgroundRes() {
    }
}
