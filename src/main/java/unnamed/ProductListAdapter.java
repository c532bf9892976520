/*
 * Binds one ProductListBean into a product-list row and wires that row's click actions. convert
 * sets the text, supplier badge, commission and activity rate badges, up to three tags and the
 * sales-status styling. The title is built later in bindTitle, posted to the title TextView so
 * that computeEllipsisIndex can measure with the view's laid-out width and paint. Click handlers
 * check the user held by UserManager: a valid user of type "0" is sent to LoginProxyActivity, and
 * other users open the item's URL or get a toast. The buttonsVisible flag, set through
 * setButtonsVisible, feeds into how every row enables its commission layout.
 */
package unnamed;

import androidx.core.app.ActivityOptionsCompat;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.activities.ProductRateDetailActivity;

public class ProductListAdapter extends BaseRecyclerAdapter<ProductListBean, RecyclerViewHolder>  {

    public final int smallMargin = DensityUtils.dp2px(3f);
    public final int largeMargin = DensityUtils.dp2px(5f);
    /**
     * Horizontal padding given to the TagSpan that bindTitle appends after the title.
     */
    public int tagPadding = DensityUtils.dp2px(4f);
    /**
     * Read in convert only for users who are not signed in or whose type is "2", where it decides
     * whether the commission layout is enabled.
     */
    public boolean buttonsVisible = true;
    public ProductListAdapter() {
        super(LayoutIds.item_product_list);
    }
    /**
     * Calls notifyDataSetChanged so every bound row runs convert again and picks up the new flag.
     */
    public void setButtonsVisible(boolean visible) {
        this.buttonsVisible = visible;
        notifyDataSetChanged();
    }


    @Override
    public void convert(RecyclerViewHolder holder, ProductListBean item) {

        // The price is passed through formatNumber, so for example a cost printed as "120.50" is
        // shown as "120.5".
        holder.setText(IdRes.tv_company_name, item.getCompanyName())
                .setText(IdRes.tv_price, formatNumber(String.valueOf(item.getInsureCost())));

        TextView tv = holder.getView(IdRes.tv_product_name);
        // Posted rather than called here because bindTitle measures with tv.getWidth(), which is
        // only known after the view is laid out.
        tv.post(() -> bindTitle(item, tv, holder));

        // supplierType 1: 直签
        holder.setVisible(IdRes.tv_supplier,true);
        // Supplier type "1" shows the fixed direct-sign label; otherwise the supplier name is
        // shown, and with neither the badge is hidden.
        if (!TextUtils.isEmpty(item.getSupplierType()) && item.getSupplierType().equals("1")) {
            holder.setText(IdRes.tv_supplier, "直签");
        } else if (!TextUtils.isEmpty(item.getSupplierName())) {
            holder.setText(IdRes.tv_supplier, item.getSupplierName());
        } else holder.setVisible(IdRes.tv_supplier,false);

        holder.setVisible(IdRes.tv_product_desc,!TextUtils.isEmpty(item.getProductDescription())).
                setText(IdRes.tv_product_desc, item.getProductDescription());

        if(!TextUtils.isEmpty(item.getIsCollect()) && item.getIsCollect().equals("1")){
            holder.setVisible(IdRes.iv_collect,true);
        }else{
            holder.setVisible(IdRes.iv_collect,false);
        }

        ImageView ivProduct = holder.getView(IdRes.iv_product);
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) ivProduct.getLayoutParams();
        // The first row gets no top margin and every other row gets the theme dimension; both
        // branches are set because a recycled view keeps its old margin.
        if (holder.getLayoutPosition() == 0) {
            lp.topMargin = 0;
        } else
            lp.topMargin = (int) ivProduct.getContext().getResources().getDimension(ThemeDimens.item_top_margin);
        ivProduct.setLayoutParams(lp);
        // 加载图片
        ImageLoader.loadWithPlaceholder(ivProduct.getContext(), item.getImageUrl(), ivProduct, DrawableRes.ic_image_placeholder);




        int commissionNum = item.getCommissionNum();
        String commissionRate= item.getMax();
        // The badge needs a commission count of at least 1 and a maximum rate that is neither
        // empty nor "0". For example, count 2 and max "15" show the rate with a trailing percent
        // sign. The percent is passed as an argument so the format string holds no literal "%".
        if (commissionNum >= 1 && !TextUtils.isEmpty(commissionRate) && !TextUtils.equals(commissionRate, "0")) {
            holder.setVisible(IdRes.tv_commission_label, true);
            holder.setVisible(IdRes.tv_commission_rate, true);
            holder.setText(IdRes.tv_commission_rate, String.format("最高%s%s", commissionRate, "%"));
        } else {
            holder.setVisible(IdRes.tv_commission_label, false);
            holder.setVisible(IdRes.tv_commission_rate, false);
        }


        int commissionNum2=0;

        ProductListBean.ActivityInfo activity = item.getActivityInfoVO();
        if (activity != null) {
            int commissionNum1 = activity.commissionNum;
            String commissionRate1 = activity.commission;
            if (commissionNum1 >= 1 && !TextUtils.isEmpty(commissionRate1) && !TextUtils.equals(commissionRate1, "0")) {
                holder.setVisible(IdRes.tv_activity_label, true);
                holder.setVisible(IdRes.tv_activity_rate, true);
                holder.setText(IdRes.tv_activity_rate, String.format("最高%s%s", commissionRate1, "%"));
                TextView tvRate=holder.getView(IdRes.tv_activity_rate);
                // This listener is attached only when the activity rate is shown; it opens the
                // same rate detail screen as the commission layout does.
                tvRate.setOnClickListener(v -> {
                            openRateDetail(item,v);
                        }
                );
            } else {
                holder.setVisible(IdRes.tv_activity_label, false);
                holder.setVisible(IdRes.tv_activity_rate, false);
            }
            commissionNum2 = activity.commissionNum;
        } else {
            holder.setVisible(IdRes.tv_activity_label, false);
            holder.setVisible(IdRes.tv_activity_rate, false);
        }

        holder.getView(IdRes.tv_product_info).setOnClickListener(v -> openProductDetail(item, v));

        holder.getView(IdRes.layout_product_info).setOnClickListener(v -> openProductInfoLink(item, v)); // 产品资料链接按钮

        holder.getView(IdRes.tv_insure_process).setOnClickListener(v -> openInsureProfile(item, v));

        holder.getView(IdRes.layout_insure_process).setOnClickListener(v -> openInsureProfileLink(item, v)); // 投保流程链接按钮

        // The layout is clickable when either the product's count or the activity's count is at
        // least 1. For example, counts 0 and 0 clear the listener, while counts 0 and 2 keep it.
        if (commissionNum < 1 && commissionNum2 < 1) {
            holder.getView(IdRes.layout_commission).setOnClickListener(null);
        } else holder.getView(IdRes.layout_commission).setOnClickListener(v -> openCommissionRateDetail(item, v));

        // Short-circuit order matters: getUser() is only reached once hasValidUser is true. Users
        // who are not signed in, or whose type is "2", get the commission layout enabled by
        // buttonsVisible and never see the sign-contract button. Every other signed-in user gets
        // the layout disabled and the button shown.
        if (!UserManager.getInstance().hasValidUser(context) || UserManager.getInstance().getUser().getUserType().equals("2")) {
            holder.setEnabled(IdRes.layout_commission, buttonsVisible);
            holder.setVisible(IdRes.tv_sign_contract, false);
        } else {
            // Shown only when the total commission is non-empty and not "0".
            holder.setVisible(IdRes.tv_sign_contract, !TextUtils.isEmpty(item.getTotalCommission()) && !item.getTotalCommission().equals("0"));
            holder.setEnabled(IdRes.layout_commission, false);
            holder.setText(IdRes.tv_sign_contract, "立即签约" + "  " + "签约金最高" + item.getTotalCommission() + "%");
        }

        // Set for every row; openSignContract repeats the user-type checks itself, so the click
        // still works whichever branch above was taken.
        holder.setOnClickListener(IdRes.tv_sign_contract, this::openSignContract); // 立即签约

        String productLabel = item.getTitleLabel();

        ViewGroup containerTag = holder.getView(IdRes.layout_tags);

        // The children of layout_tags are assumed to alternate tag, separator, tag, and so on, so
        // up to three tags need five children. For "A,B" the loop fills children 0 and 2, shows
        // separator 1, and hides child 3 onward. Only the first three comma-separated values are
        // used.
        if (!TextUtils.isEmpty(productLabel)) {
            String[] tagArray = productLabel.split(",");
            int childMaxSize = containerTag.getChildCount();
            int numChild = 0;
            // 标签与分隔符交替排列，最多显示三个标签
            for (int i = 0; i < tagArray.length && i < 3; ++i) {
                numChild = i * 2;
                containerTag.getChildAt(numChild).setVisibility(View.VISIBLE);
                int preIdx = numChild - 1;
                // For the first tag preIdx is -1, so no separator is shown in front of it.
                if (preIdx > 0) {
                    containerTag.getChildAt(preIdx).setVisibility(View.VISIBLE);
                }
                ((TextView) containerTag.getChildAt(numChild)).setText(tagArray[i]);
            }
            // After the loop numChild is the index of the last filled tag. Everything after it is
            // hidden, including separators and tags left over from the previous item in this
            // recycled row.
            for (int i = numChild + 1; i < childMaxSize; ++i) {
                containerTag.getChildAt(i).setVisibility(View.GONE);
            }
            containerTag.setVisibility(View.VISIBLE);
        } else {
            containerTag.setVisibility(View.GONE);
        }

        // Sales status 1 shows the status icon and the mask over the row and greys out the text
        // below. Any other value gets the normal colours.
        holder.setVisible(IdRes.iv_sales_status, item.getSalesStatus() == 1);
        holder.setVisible(IdRes.view_mask, item.getSalesStatus() == 1); // 蒙版

        // The info and process buttons only look enabled when the status is 2 and the matching URL
        // is non-empty. Their click handlers do not check the status, so a greyed button still
        // responds.
        holder.getView(IdRes.tv_product_info)
                .setBackgroundResource(item.getSalesStatus() == 2 && !TextUtils.isEmpty(item.getProductInformationUrl())
                        ? BackgroundRes.bg_button_enabled : BackgroundRes.bg_button_disabled);
        holder.setTextColor(IdRes.tv_product_info,
                item.getSalesStatus() == 2 && !TextUtils.isEmpty(item.getProductInformationUrl()) ? 0xffff7f00 : 0xffbfbfbf);
        holder.getView(IdRes.tv_insure_process)
                .setBackgroundResource(item.getSalesStatus() == 2 && !TextUtils.isEmpty(item.getInsureProfileUrl())
                        ? BackgroundRes.bg_button_enabled : BackgroundRes.bg_button_disabled);
        holder.setTextColor(IdRes.tv_insure_process,
                item.getSalesStatus() == 2 && !TextUtils.isEmpty(item.getInsureProfileUrl()) ? 0xffff7f00 : 0xffbfbfbf);

        if (item.getSalesStatus() == 1) {
            holder.setTextColor(IdRes.tv_product_name, 0xff999999);
            holder.setBackgroundRes(IdRes.tv_supplier, BackgroundRes.bg_supplier_disabled);
            holder.setTextColor(IdRes.tv_supplier, 0xffffffff);
            holder.setTextColor(IdRes.tv_price, 0xff999999);
            holder.setTextColor(IdRes.tv_price_unit, 0xff999999);
            holder.setTextColor(IdRes.tv_info_1, 0xff999999);
            holder.setTextColor(IdRes.tv_info_2, 0xff999999);
            holder.setTextColor(IdRes.tv_info_3, 0xff999999);
            holder.setBackgroundRes(IdRes.tv_commission_label, BackgroundRes.bg_commission_label_disabled);
            holder.setBackgroundRes(IdRes.tv_commission_rate, BackgroundRes.bg_commission_rate_disabled);
            holder.setTextColor(IdRes.tv_commission_rate, 0xff999999);
            holder.setBackgroundRes(IdRes.tv_activity_label, BackgroundRes.bg_commission_label_disabled);
            holder.setBackgroundRes(IdRes.tv_activity_rate, BackgroundRes.bg_commission_rate_disabled);
            holder.setTextColor(IdRes.tv_activity_rate, 0xff999999);
        } else {
            holder.setTextColor(IdRes.tv_product_name, 0xff303133);
            holder.setBackgroundRes(IdRes.tv_supplier, BackgroundRes.bg_supplier);
            holder.setTextColor(IdRes.tv_supplier, 0xff69380b);
            holder.setTextColor(IdRes.tv_price, 0xfffc650b);
            holder.setTextColor(IdRes.tv_price_unit, 0xfffc650b);
            holder.setTextColor(IdRes.tv_info_1, 0xff348bff);
            holder.setTextColor(IdRes.tv_info_2, 0xff348bff);
            holder.setTextColor(IdRes.tv_info_3, 0xff348bff);
            holder.setBackgroundRes(IdRes.tv_commission_label, BackgroundRes.bg_commission_label);
            holder.setBackgroundRes(IdRes.tv_commission_rate, BackgroundRes.bg_commission_rate);
            holder.setTextColor(IdRes.tv_commission_rate, 0xff236dff);
            holder.setBackgroundRes(IdRes.tv_activity_label, BackgroundRes.bg_activity_label);
            holder.setBackgroundRes(IdRes.tv_activity_rate, BackgroundRes.bg_activity_rate);
            holder.setTextColor(IdRes.tv_activity_rate, 0xffff8b00);
        }
    }

    /**
     * Strips trailing zeros after a decimal point, then a dangling point. For example, "12.500"
     * becomes "12.5" and "12.0" becomes "12", while "100" is left alone because it has no point.
     * The indexOf check also skips strings that start with ".".
     */
    public final String formatNumber(String number) {
        if (number.indexOf(".") > 0) {
            number = number.replaceAll("0+?$", "");
            number = number.replaceAll("[.]$","");
        }
        return number;
    }


    /**
     * A valid user of type "0" is sent to the login proxy with no transition animation. Anyone
     * else, including a user who is not signed in, opens the product information URL, or gets a
     * toast when it is empty.
     */
    private void openProductDetail(ProductListBean item, View v) {
        // 跳产品资料
        if (UserManager.getInstance().hasValidUser(context) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            // 跳转到登录页
            Intent i = new Intent(context, LoginProxyActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle();
            context.startActivity(i, bundle);
        } else {
            if (TextUtils.isEmpty(item.getProductInformationUrl()))
                ToastUtils.showToast(context, "该产品暂无产品资料", false, -1, 0xBB000000);
            else IntentDataHelper.getInstance().openUrl(v.getContext(), item.getProductInformationUrl());
        }
    }

    /**
     * Same flow as openProductDetail, bound to the product-information link layout instead of its
     * button.
     */
    private void openProductInfoLink(ProductListBean item, View v) {
        if (UserManager.getInstance().hasValidUser(context) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            Intent i = new Intent(context, LoginProxyActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle();
            context.startActivity(i, bundle);
        } else {
            if (TextUtils.isEmpty(item.getProductInformationUrl()))
                ToastUtils.showToast(context, "该产品暂无产品资料", false, -1, 0xBB000000);
            else IntentDataHelper.getInstance().openUrl(v.getContext(), item.getProductInformationUrl());
        }
    }


    /**
     * Same login check as openProductDetail, but it opens the insure-profile URL and shows its own
     * toast when that URL is empty.
     */
    private void openInsureProfile(ProductListBean item, View v) {
        if (UserManager.getInstance().hasValidUser(context) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            // 跳转到登录页
            Intent i = new Intent(context, LoginProxyActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle();
            context.startActivity(i, bundle);
        } else {
            if (TextUtils.isEmpty(item.getInsureProfileUrl()))
                ToastUtils.showToast(context, "该产品暂无投保流程", false, -1, 0xBB000000);
            else IntentDataHelper.getInstance().openUrl(v.getContext(), item.getInsureProfileUrl());
        }
    }

    /**
     * Same flow as openInsureProfile, bound to the insure-process link layout.
     */
    private void openInsureProfileLink(ProductListBean item, View v) {
        if (UserManager.getInstance().hasValidUser(context) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            Intent i = new Intent(context, LoginProxyActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle();
            context.startActivity(i, bundle);
        } else {
            if (TextUtils.isEmpty(item.getInsureProfileUrl()))
                ToastUtils.showToast(context, "该产品暂无投保流程", false, -1, 0xBB000000);
            else IntentDataHelper.getInstance().openUrl(v.getContext(), item.getInsureProfileUrl());
        }
    }


    /**
     * Launched from the activity rate badge; it opens the same screen, keyed by product code and
     * name, as openCommissionRateDetail.
     */
    private void openRateDetail(ProductListBean item, View view) {
        ProductRateDetailActivity.launch(context, item.getProductCode(), item.getProductName());
    }

    private void openCommissionRateDetail(ProductListBean item, View view) {
        ProductRateDetailActivity.launch(context, item.getProductCode(), item.getProductName());
    }

    /**
     * A user of type "0" goes to login, and a user of type "1" opens the sign-contract URL read
     * from CacheStore, which falls back to "" when nothing is stored. No valid user or any other
     * type does nothing.
     */
    private void openSignContract(View view) {
        if (UserManager.getInstance().hasValidUser(context) && UserManager.getInstance().getUser().getUserType().equals("0")) {
            Intent i = new Intent(context, LoginProxyActivity.class);
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle();
            context.startActivity(i, bundle);
        } else if (UserManager.getInstance().hasValidUser(context) && UserManager.getInstance()
            .getUser()
            .getUserType()
            .equals("1")) {
            // 跳转签约页面
            IntentDataHelper.getInstance().openUrl(view.getContext(), CacheStore.getInstance().getString(CacheStore.KEY_SIGN_CONTRACT_URL, ""));
        }
    }

    /**
     * The limit is measured on the name plus the suffix so that room is kept for it. When the name
     * would be cut below 10 characters the limit is raised to 25. For example, a 30-character name
     * measured at 8 shows its first 25 characters followed by "..".
     */
    private void bindTitle(ProductListBean item, TextView tv, RecyclerViewHolder holder) {
        String titleSuffix = "电销";
        int wordLimit = computeEllipsisIndex(item.getProductName() + titleSuffix, tv);
        if (wordLimit < item.getProductName().length() && wordLimit < 10) wordLimit = 25;
        String salesType = item.sellType;
        int tagId = -1;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (item.getProductName().length() > wordLimit)
            sb.append(item.getProductName().substring(0, wordLimit)).append("..");
        else sb.append(item.getProductName());

        // A tag image is added only for a non-empty sell type other than the suffix text. Two
        // types pick an image, greyed when the sales status is 1; any other type leaves tagId at
        // -1. The span covers the appended space.
        if (!TextUtils.isEmpty(salesType) && !TextUtils.equals(titleSuffix, salesType)) {
            if (TextUtils.equals("网销", salesType)) {
                tagId = item.getSalesStatus() == 1 ? DrawableRes.ic_tag_online_disabled : DrawableRes.ic_tag_online;

            } else if (TextUtils.equals("经代", salesType)) {
                tagId = item.getSalesStatus() == 1 ? DrawableRes.ic_tag_agency_disabled : DrawableRes.ic_tag_agency;

            }
            sb.append(" ");
            sb.setSpan(new TagSpan(context, tagId, tagPadding, 0), sb.length() - 1, sb.length(), 1);
        }

        holder.setText(IdRes.tv_product_name, sb);
        TextView mTvInfo = holder.getView(IdRes.tv_product_desc);
        // When the title spans more than one line and the item has tag labels, the description is
        // held to one line; otherwise it gets two.
        boolean twoLines = tv.getLineCount() > 1 && !TextUtils.isEmpty(item.getTitleLabel());
        mTvInfo.setLines(twoLines ? 1 : 2);

    }

    /**
     * Lays the text out at the view's width with its paint and returns a character cut-off for the
     * title. For more than two lines it is the end of line two minus 3, so line ends of 14, 28 and
     * 35 give 25. For exactly two lines it is the end of the last line, the full length. For one
     * line it is twice the line end, which never truncates. Null or empty text returns 0.
     */
    public final int computeEllipsisIndex(String text, TextView tv) {
        if (text == null || "".equals(text)) {
            return 0;
        }

        TextPaint paint = tv.getPaint();
        StaticLayout staticLayout = new StaticLayout(text, paint, tv.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, false);
        int lineCount = staticLayout.getLineCount();
        // 标题最多两行，超出时为省略号留出位置
        if (lineCount > 2) {
            int endPos = staticLayout.getLineEnd(1);
            return endPos - 3;
        } else if (lineCount == 2) {
            return staticLayout.getLineEnd(1);
        } else {
            return staticLayout.getLineEnd(0) * 2;
        }
    }
}
