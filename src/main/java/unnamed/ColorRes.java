/*
 * Maps each colour resource the code uses to its int id, copied from the app's R class when this
 * class is first loaded, so callers write ColorRes.name instead of R.color.name. A field holds
 * only an id, never a colour value, so it needs a Resources lookup such as getColor before
 * drawing. A constant is not always spelled like its resource.
 */
package unnamed;

import com.briterel.aa.R;

/** The app's color resources under the names the code uses (written by src/build/res-ids.py). */
public final class ColorRes {
    /**
     * DIVIDER_COLOR and divider_color below hold the same id, so renaming that resource means
     * editing both lines.
     */
    public static final int DIVIDER_COLOR = R.color.divider_color;
    public static final int PRIVACY_LINK = R.color.privacy_link;
    public static final int STATUS_BAR = R.color.status_bar;
    public static final int WEB_STATUS_BAR = R.color.web_status_bar;
    public static final int accent = R.color.accent;
    public static final int captcha_placeholder = R.color.captcha_placeholder;
    public static final int colorDialogButton = R.color.colorDialogButton;
    public static final int colorTabNormal = R.color.colorTabNormal;
    public static final int colorTabSelected = R.color.colorTabSelected;
    public static final int color_item_divider = R.color.color_item_divider;
    public static final int dialogBackground = R.color.dialogBackground;
    /**
     * dialogBackground and dialog_background are two separate resources with separate ids, not
     * aliases.
     */
    public static final int dialog_background = R.color.dialog_background;
    public static final int divider = R.color.divider;
    public static final int dividerLine = R.color.dividerLine;
    public static final int divider_color = R.color.divider_color;
    public static final int headerScrolled = R.color.headerScrolled;
    public static final int headerTitleScrolled = R.color.headerTitleScrolled;
    public static final int headerTop = R.color.headerTop;
    public static final int image_placeholder = R.color.image_placeholder;
    public static final int indicator_normal = R.color.indicator_normal;
    public static final int list_divider = R.color.list_divider;
    public static final int menu_color = R.color.menu_color;
    public static final int nav_button_normal = R.color.nav_button_normal;
    public static final int status_done = R.color.status_done;
    public static final int status_pending = R.color.status_pending;
    public static final int tab_indicator_normal = R.color.tab_indicator_normal;
    public static final int tab_text_normal = R.color.tab_text_normal;
    public static final int textPrimary = R.color.textPrimary;
    public static final int theme_color = R.color.theme_color;

    /**
     * Never instantiated; the class only carries constants.
     */
    private ColorRes() {
    }
}
