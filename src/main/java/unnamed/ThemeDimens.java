/*
 * Copies dimension resource ids from the app's R.dimen into constants under the names the code
 * uses. The values are ids, not sizes: a caller turns one into pixels through Resources, for
 * instance getDimensionPixelSize or getDimension, which apply the current density and
 * configuration.
 */
package unnamed;

import com.briterel.aa.R;

/** The app's dimen resources under the names the code uses (written by src/build/res-ids.py). */
public final class ThemeDimens {
    /**
     * DIVIDER_HEIGHT and divider_height hold the same id, R.dimen.divider_height, so either name
     * reads the same dimension; dividerHeight, by contrast, points at a separate resource,
     * R.dimen.dividerHeight.
     */
    public static final int DIVIDER_HEIGHT = R.dimen.divider_height;
    /**
     * The upper-case names copy the lower-case resources tab_text_normal and tab_text_selected;
     * tabTextNormal and tab_text_size_normal below are separate resources.
     */
    public static final int TAB_TEXT_NORMAL = R.dimen.tab_text_normal;
    public static final int TAB_TEXT_SELECTED = R.dimen.tab_text_selected;
    public static final int arrow_height = R.dimen.arrow_height;
    public static final int arrow_width = R.dimen.arrow_width;
    public static final int article_banner_height = R.dimen.article_banner_height;
    /**
     * Each name keeps the resource's own spelling, camelCase or snake_case, because it must match
     * a dimen entry exactly; renaming that resource must be mirrored here or this class stops
     * compiling.
     */
    public static final int carteOverlap = R.dimen.carteOverlap;
    public static final int cellTextSize = R.dimen.cellTextSize;
    public static final int chip_padding_horizontal = R.dimen.chip_padding_horizontal;
    public static final int chip_padding_vertical = R.dimen.chip_padding_vertical;
    public static final int color_item_spacing = R.dimen.color_item_spacing;
    public static final int dividerHeight = R.dimen.dividerHeight;
    public static final int dividerMarginLeft = R.dimen.dividerMarginLeft;
    public static final int dividerMarginRight = R.dimen.dividerMarginRight;
    public static final int dividerPadding = R.dimen.dividerPadding;
    public static final int dividerSize = R.dimen.dividerSize;
    public static final int divider_height = R.dimen.divider_height;
    public static final int divider_margin = R.dimen.divider_margin;
    public static final int divider_size = R.dimen.divider_size;
    public static final int edit_panel_height = R.dimen.edit_panel_height;
    public static final int homeListDivider = R.dimen.homeListDivider;
    public static final int indicator_height = R.dimen.indicator_height;
    public static final int indicator_normal_width = R.dimen.indicator_normal_width;
    public static final int indicator_selected_width = R.dimen.indicator_selected_width;
    public static final int item_top_margin = R.dimen.item_top_margin;
    public static final int menu_padding_end = R.dimen.menu_padding_end;
    public static final int msgDividerMargin = R.dimen.msgDividerMargin;
    public static final int msgDividerSize = R.dimen.msgDividerSize;
    public static final int nav_button_radius = R.dimen.nav_button_radius;
    public static final int padding = R.dimen.padding;
    public static final int pageMargin = R.dimen.pageMargin;
    public static final int parent_tab_margin = R.dimen.parent_tab_margin;
    public static final int parent_tab_text_normal = R.dimen.parent_tab_text_normal;
    public static final int parent_tab_text_selected = R.dimen.parent_tab_text_selected;
    public static final int sidePadding = R.dimen.sidePadding;
    public static final int space_horizontal = R.dimen.space_horizontal;
    public static final int space_vertical = R.dimen.space_vertical;
    /**
     * tabTextNormal/tabTextSelected, tabTextSize/tabTextSizeSelected and
     * tab_text_size_normal/tab_text_size_selected are three distinct resource pairs; changing one
     * pair leaves the others as they are.
     */
    public static final int tabTextNormal = R.dimen.tabTextNormal;
    public static final int tabTextSelected = R.dimen.tabTextSelected;
    public static final int tabTextSize = R.dimen.tabTextSize;
    public static final int tabTextSizeSelected = R.dimen.tabTextSizeSelected;
    public static final int tab_corner_radius = R.dimen.tab_corner_radius;
    public static final int tab_first_margin = R.dimen.tab_first_margin;
    public static final int tab_item_margin = R.dimen.tab_item_margin;
    public static final int tab_margin = R.dimen.tab_margin;
    public static final int tab_text_size_normal = R.dimen.tab_text_size_normal;
    public static final int tab_text_size_selected = R.dimen.tab_text_size_selected;
    public static final int title_margin_top = R.dimen.title_margin_top;
    public static final int type_row_margin = R.dimen.type_row_margin;

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private ThemeDimens() {
    }
}
