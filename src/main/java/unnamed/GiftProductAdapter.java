/*
 * Fills one gift-product row per item. The base adapter is given the item_gift_product layout, and
 * convert writes the texts through the holder's chained setters, then loads the cover image with a
 * placeholder.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.ImageView;

import com.briterel.aa.R;
import com.briterel.aa.entry.ProductListBean2;

/**
 * The gift-product list of the product mall's gift theme: cover, name, company, description and how
 * many of the gift are left.
 */
public class GiftProductAdapter extends BaseRecyclerAdapter<ProductListBean2, RecyclerViewHolder> {

    public GiftProductAdapter() {
        super(R.layout.item_gift_product);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, ProductListBean2 item) {
        // The description is set and then hidden when it is empty. A remaining count that is null
        // or empty falls back to "0": for example, lastNum null and totalNum "20" format
        // home_gift_left with "0" and "20".
        holder.setText(R.id.tv_gift_name, item.productName)
                .setText(R.id.tv_gift_company, item.companyName)
                .setText(R.id.tv_gift_desc, item.description)
                .setVisibleOrGone(R.id.tv_gift_desc, !TextUtils.isEmpty(item.description))
                .setText(R.id.tv_gift_left, context.getString(R.string.home_gift_left,
                        TextUtils.isEmpty(item.lastNum) ? "0" : item.lastNum,
                        TextUtils.isEmpty(item.totalNum) ? "0" : item.totalNum));
        ImageView cover = holder.getView(R.id.iv_gift_cover);
        ImageLoader.loadWithPlaceholder(cover.getContext(), item.mobileCover, cover, R.drawable.ic_image_placeholder);
    }
}
