package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.util.Consumer;

import com.briterel.aa.entry.WebsiteUIColor;
import com.briterel.aa.ui.fragments.website.WebsiteHomeFragment;

/**
 * The theme colours the store may take, one swatch each; the chosen one is marked. A tap chooses
 * the colour and hands it to the listener.
 */
public class WebsiteColorAdapter extends BaseRecyclerAdapter<WebsiteUIColor, RecyclerViewHolder> {
    private final Consumer<WebsiteUIColor> listener;

    public WebsiteColorAdapter(Consumer<WebsiteUIColor> listener) {
        super(LayoutIds.item_website_color);
        this.listener = listener;
        setOnItemClickListener((adapter, view, position) -> select(getItem(position)));
    }

    private void select(WebsiteUIColor color) {
        for (WebsiteUIColor item : getData()) {
            item.isSelected = item == color;
        }
        notifyDataSetChanged();
        listener.accept(color);
    }

    /**
     * The chosen colour, or null when none is.
     */
    public WebsiteUIColor getSelectedTheme() {
        for (WebsiteUIColor item : getData()) {
            if (item.isSelected) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void convert(RecyclerViewHolder helper, WebsiteUIColor item) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(WebsiteHomeFragment.parseColorOr(item.productTypeColor, 0xFFCCCCCC));
        View view = helper.getView(IdRes.color_view);
        view.setBackground(swatch);
        helper.setVisible(IdRes.iv_selected, item.isSelected);
    }
}
