package unnamed;

import com.briterel.aa.R;

/** The app's id resources under the names the code uses (written by src/build/res-ids.py). */
public final class IdRes {
    public static final int ADS_CONTAINER = R.id.ads_container;
    public static final int AD_IMAGE = R.id.ad_image;
    public static final int AGREE_BUTTON = R.id.agree_button;
    public static final int EXIT_BUTTON = R.id.exit_button;
    public static final int PRIVACY_TEXT = R.id.privacy_text;
    public static final int SKIP_VIEW = R.id.skip_view;
    public static final int add = R.id.add;
    public static final int bannerBottomLayout = R.id.bannerBottomLayout;
    public static final int banner_indicator = R.id.banner_indicator;
    public static final int bottom_line = R.id.bottom_line;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int container = R.id.container;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int scrollView = R.id.scrollView;
    public static final int tabIcon = R.id.tabIcon;
    public static final int tabTitle = R.id.tabTitle;
    public static final int title = R.id.title;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tv_duration = R.id.tv_duration;

    private IdRes() {
    }
}
