/*
 * convert reads the theme field each time a row is bound, so updateTheme only has to swap the
 * field and redraw the rows. The cover loads through ImageLoader with a placeholder.
 */
package unnamed;

import android.app.Activity;

import com.briterel.aa.entry.WebsiteContent;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.ui.fragments.website.WebsiteHomeFragment;

/**
 * The products of one category in the micro-store preview: cover, name, company and description,
 * with the "查看详情" hint in the store's theme colour.
 */
public class WebsiteContentAdapter extends BaseRecyclerAdapter<WebsiteContent, RecyclerViewHolder> {
    private final Activity activity;
    private WebsiteInfo.Theme theme;

    public WebsiteContentAdapter(Activity activity, WebsiteInfo.Theme theme) {
        super(LayoutIds.item_website_content);
        this.activity = activity;
        this.theme = theme;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the hint colour of rows already on screen follows
     * the new theme at once.
     */
    public void updateTheme(WebsiteInfo.Theme theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(RecyclerViewHolder helper, WebsiteContent item) {
        // The theme's colour string goes through parseColorOr with the app's theme_color resource
        // as the fallback; a null theme passes null.
        int color = WebsiteHomeFragment.parseColorOr(theme != null ? theme.productTypeColor : null,
                activity.getResources().getColor(ColorRes.theme_color));
        helper.setText(IdRes.tv_name, item.productName)
                .setText(IdRes.tv_company, item.companyName)
                .setText(IdRes.tv_desc, item.productDescription)
                .setTextColor(IdRes.tv_detail, color);
        ImageLoader.loadWithPlaceholder(activity, item.imageUrl, helper.getView(IdRes.iv_cover), DrawableRes.placeholder);
    }
}
