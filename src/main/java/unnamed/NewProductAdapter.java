package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.entry.NewProductBean;

/**
 * New products not yet on sale, each with its "urge listing" button (shown as done once urged). On
 * the home page (inHome) a row leaves out the description; the preview screen shows it.
 */
public class NewProductAdapter extends BaseRecyclerAdapter<NewProductBean, RecyclerViewHolder> {
    private final Activity activity;
    private final boolean inHome;

    public NewProductAdapter(Activity activity, boolean inHome) {
        super(R.layout.item_new_product);
        this.activity = activity;
        this.inHome = inHome;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, NewProductBean item) {
        holder.setText(R.id.tv_new_product_name, item.getProductName())
                .setText(R.id.tv_new_product_company, item.getCompanyName())
                .setText(R.id.tv_new_product_desc, item.getDescription())
                .setVisibleOrGone(R.id.tv_new_product_desc, !inHome && !TextUtils.isEmpty(item.getDescription()));
        TextView urge = holder.getView(R.id.tv_urge);
        urge.setText(item.isIsUrge() ? R.string.home_urged : R.string.home_urge);
        urge.setEnabled(!item.isIsUrge());
        ImageView image = holder.getView(R.id.iv_new_product);
        ImageLoader.loadWithPlaceholder(activity, item.getProductImg(), image, R.drawable.ic_image_placeholder);
    }
}
