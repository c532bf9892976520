/*
 * Maps each drawable resource the code uses to its int id from the app's R class, copied when the
 * class is first loaded. Most constants share their resource's name, but the camel-case ones do
 * not, so search by both names before renaming or deleting a drawable.
 */
package unnamed;

import com.briterel.aa.R;

/** The app's drawable resources under the names the code uses (written by src/build/res-ids.py). */
public final class DrawableRes {
    public static final int avatar_default = R.drawable.avatar_default;
    public static final int avatar_female = R.drawable.avatar_female;
    public static final int avatar_male = R.drawable.avatar_male;
    public static final int bg_stats_tab_policy = R.drawable.bg_stats_tab_policy;
    public static final int bg_stats_tab_sum = R.drawable.bg_stats_tab_sum;
    public static final int c_default_img = R.drawable.c_default_img;
    public static final int c_fav_gold_img = R.drawable.c_fav_gold_img;
    public static final int c_fav_white_img = R.drawable.c_fav_white_img;
    public static final int c_photo_img = R.drawable.c_photo_img;
    public static final int clear_icon = R.drawable.clear_icon;
    /**
     * defaultImage points at default_image, not at c_default_img or default_cover; those are
     * separate resources.
     */
    public static final int defaultImage = R.drawable.default_image;
    /**
     * default_avatar and avatar_default are two distinct drawables with their own ids.
     */
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int default_cover = R.drawable.default_cover;
    /**
     * icSearch maps to ic_search; like the other camel-case names here, the constant is spelled
     * differently from its file.
     */
    public static final int icSearch = R.drawable.ic_search;
    public static final int ic_arrow_down_yellow = R.drawable.ic_arrow_down_yellow;
    public static final int ic_arrow_up_yellow = R.drawable.ic_arrow_up_yellow;
    public static final int ic_claim = R.drawable.ic_claim;
    public static final int ic_collected = R.drawable.ic_collected;
    public static final int ic_eye_close = R.drawable.ic_eye_close;
    public static final int ic_eye_open = R.drawable.ic_eye_open;
    /**
     * ic_image_placeholder, imagePlaceholder (image_placeholder) and placeholder are three
     * separate drawables.
     */
    public static final int ic_image_placeholder = R.drawable.ic_image_placeholder;
    public static final int ic_my_order = R.drawable.ic_my_order;
    public static final int ic_policy_manage = R.drawable.ic_policy_manage;
    public static final int ic_renewal = R.drawable.ic_renewal;
    public static final int ic_share = R.drawable.ic_share;
    public static final int ic_tag_agency = R.drawable.ic_tag_agency;
    public static final int ic_tag_agency_disabled = R.drawable.ic_tag_agency_disabled;
    public static final int ic_tag_online = R.drawable.ic_tag_online;
    public static final int ic_tag_online_disabled = R.drawable.ic_tag_online_disabled;
    public static final int ic_tool_placeholder = R.drawable.ic_tool_placeholder;
    public static final int ic_uncollected = R.drawable.ic_uncollected;
    public static final int ic_underwriting = R.drawable.ic_underwriting;
    public static final int icon_activity_one = R.drawable.icon_activity_one;
    public static final int icon_activity_two = R.drawable.icon_activity_two;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    /**
     * indicatorPoint refers to indicator_point, a different resource from the indicator drawable
     * in DrawableIds.
     */
    public static final int indicatorPoint = R.drawable.indicator_point;
    public static final int module_placeholder = R.drawable.module_placeholder;
    public static final int placeholder = R.drawable.placeholder;
    public static final int qrPlaceholder = R.drawable.qr_placeholder;
    public static final int qualified_badge = R.drawable.qualified_badge;
    public static final int shade_thumb = R.drawable.shade_thumb;
    public static final int share_helper_image_download = R.drawable.share_helper_image_download;
    public static final int star = R.drawable.star;
    public static final int unqualified_badge = R.drawable.unqualified_badge;
    public static final int video_placeholder = R.drawable.video_placeholder;

    /**
     * Never instantiated; the class only carries constants.
     */
    private DrawableRes() {
    }
}
