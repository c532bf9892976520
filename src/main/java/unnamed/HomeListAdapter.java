package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;

import com.briterel.aa.R;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.HomeListInfo;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.activities.ProductRateDetailActivity;

import java.util.List;

/**
 * The hot products of one home category: image, name, company, guarantee summary, labels, price and
 * the highest commission. A tap opens the product page (its url, else its insure profile), a tap on
 * the commission opens the rate details; visitors are sent to the login screen instead. The home
 * commission switch shows or hides the commission figures ({@link #setEmptyVisible}).
 */
public class HomeListAdapter extends BaseRecyclerAdapter<HomeListInfo, RecyclerViewHolder> {
    private final Activity activity;
    private boolean commissionVisible = true;

    public HomeListAdapter(Activity activity) {
        super(R.layout.item_home_product);
        this.activity = activity;
        setOnItemClickListener((adapter, view, position) -> openProduct(getItem(position)));
    }

    /** No empty view: the header above the rows stays even while there are none. */
    public void prepareHeader() {
        setUseEmpty(false);
    }

    public void setData(List<HomeListInfo> data) {
        setNewData(data);
    }

    /** Shows (true) or hides the commission figures of every row. */
    public void setEmptyVisible(Boolean visible) {
        commissionVisible = visible == null || visible;
        notifyDataSetChanged();
    }

    private boolean sendVisitorToLogin() {
        if (UserManager.getInstance().hasValidUser(activity) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            activity.startActivity(new Intent(activity, LoginProxyActivity.class),
                    ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0).toBundle());
            return true;
        }
        return false;
    }

    private void openProduct(HomeListInfo item) {
        if (item == null || sendVisitorToLogin()) {
            return;
        }
        String url = TextUtils.isEmpty(item.url) ? item.insureProfileUrl : item.url;
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(activity, activity.getString(R.string.home_no_detail), false, -1, 0xBB000000);
        } else {
            IntentDataHelper.getInstance().openUrl(activity, url);
        }
    }

    @Override
    protected void convert(RecyclerViewHolder holder, HomeListInfo item) {
        holder.setText(R.id.tv_product_name, item.productName)
                .setText(R.id.tv_company_name, item.companyName)
                .setText(R.id.tv_product_desc, item.guarateeProfile)
                .setVisibleOrGone(R.id.tv_product_desc, !TextUtils.isEmpty(item.guarateeProfile))
                .setText(R.id.tv_tags, TextUtils.isEmpty(item.productLabel) ? "" : item.productLabel.replace(",", " | "))
                .setVisibleOrGone(R.id.tv_tags, !TextUtils.isEmpty(item.productLabel))
                .setVisibleOrGone(R.id.iv_collect, "1".equals(item.isCollect))
                .setText(R.id.tv_price, item.price > 0 ? activity.getString(R.string.home_price, formatNumber(item.price)) : "");
        ImageView image = holder.getView(R.id.iv_product);
        ImageLoader.loadWithPlaceholder(image.getContext(), item.shortMobileImg, image, R.drawable.ic_image_placeholder);

        boolean hasCommission = item.commissionNum >= 1 && !TextUtils.isEmpty(item.maxCommission) && !"0".equals(item.maxCommission);
        holder.setVisibleOrGone(R.id.tv_commission_rate, commissionVisible && hasCommission);
        holder.setText(R.id.tv_commission_rate, activity.getString(R.string.home_commission_max, item.maxCommission));
        View commission = holder.getView(R.id.tv_commission_rate);
        commission.setOnClickListener(v -> {
            if (!sendVisitorToLogin()) {
                ProductRateDetailActivity.launch(activity, item.productCode, item.productName);
            }
        });
    }

    private static String formatNumber(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
