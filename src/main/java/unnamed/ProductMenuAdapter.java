package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.entry.ProductFilterTag;

import java.util.List;

/**
 * The choices of a product filter panel: section titles (header tags) and tags, a chosen tag drawn
 * selected. A tag shows its name, or its company name for an insurer.
 */
public class ProductMenuAdapter extends BaseRecyclerAdapter<ProductFilterTag, RecyclerViewHolder> {

    public ProductMenuAdapter() {
        super(R.layout.item_product_menu);
    }

    /** The section titles and tags as shown, in order. */
    public List<ProductFilterTag> getTags() {
        return getData();
    }

    @Override
    protected void convert(RecyclerViewHolder holder, ProductFilterTag item) {
        TextView text = holder.getView(R.id.tv_menu_tag);
        if (item.isHeader) {
            text.setText(item.name != null ? item.name : item.header);
            text.setBackground(null);
            text.setGravity(android.view.Gravity.CENTER_VERTICAL);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setSelected(false);
        } else {
            text.setText(item.name != null ? item.name : item.companyName);
            text.setBackgroundResource(R.drawable.home_menu_tag_bg);
            text.setGravity(android.view.Gravity.CENTER);
            text.setTypeface(Typeface.DEFAULT);
            text.setSelected(item.isChoose);
        }
    }
}
