/*
 * Fetches the commission breakdown for one order and shows it as one tab per year, each tab drawn
 * by CommissionFragment. The order number comes from the intent's id extra, and a policy number is
 * added when insurance_id is present. On success the old tab root is removed, a TabItem list is
 * built from commissionDetailVOList and RootFragment.attach shows it in container; pull-to-refresh
 * repeats the same load. Through TabProvider the activity also acts as tab adapter and tab
 * callback, and it hides the tab bar when only one year comes back.
 */
package com.briterel.aa.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.entry.Commission;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import com.briterel.aa.entry.BundleBuilder;
import unnamed.DrawableRes;
import unnamed.FragmentCommissionBinding;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.ItemCommissionDetailBinding;
import unnamed.ItemLowerCommissionBinding;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;
import unnamed.TabAdapter;
import unnamed.TabItem;
import unnamed.ThemeDimens;

/**
 * 服务费明细
 */
public class CommissionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        RootFragment.TabCallback, TabAdapter, TabProvider {
    /**
     * Holds the tab root, and is also the view the loading dialog is shown over.
     */
    private ViewGroup container;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of year tabs from the last successful load. onViewCreated reads it to hide the tab
     * bar when there is a single tab.
     */
    private int tabCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_commission);
        initSimpleHeader("服务费明细");
        initContainer();
        loadCommissionDetail();
    }

    @Override
    public void onRefresh() {
        loadCommissionDetail();
    }

    @Override
    public View createItemView(int tabCount, LayoutInflater inflater, ViewGroup container, List<TabItem> tabs, int position) {
        // Every tab gets weight 1, so tabs share the bar width evenly. Each tab after the first is
        // offset by tab_item_margin, giving gaps between tabs but none before the first.
        View rv = RootFragment.inflateSelectableTab(inflater, container, tabs, position);
        // Copies the inflated params into LinearLayout params, because weight only exists there.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rv.getLayoutParams());
        if (position > 0)
            params.leftMargin = getResources().getDimensionPixelOffset(ThemeDimens.tab_item_margin);
        params.weight = 1f;
        rv.setLayoutParams(params);
        return rv;
    }

    @Override
    public View onCreateView(int itemType, int position, LayoutInflater inflater, ViewGroup parent, Bundle data) {
        // Only item type 0 gets a view; any other type gets null.
        if (itemType == 0) {
            return inflater.inflate(LayoutIds.tab_selectable, parent, false);
        }
        return null;
    }

    @Override
    public void onViewCreated(int itemType, View itemView, Bundle data) {
        if (itemType == 0) {
            LinearLayout viewBarContainer = itemView.findViewById(IdRes.ll_tab_bar);
            // With one year there is nothing to switch between, so the tab bar container is
            // hidden.
            if (tabCount == 1) {
                viewBarContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(int itemType, Bundle data) {
        TabAdapter.super.onCreate(itemType, data);
    }

    @Override
    public boolean onItemClick(int tabType, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemTouch(int tabType, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemLongClick(int tabType, View view, int position) {
        return RootFragment.TabCallback.super.onItemLongClick(tabType, view, position);
    }

    @Override
    public void onStop(int itemType) {
        TabAdapter.super.onStop(itemType);
    }

    @Override
    public void onDestroy(int itemType) {
        TabAdapter.super.onDestroy(itemType);
    }

    @Override
    public void onStart(int itemType) {
        TabAdapter.super.onStart(itemType);
    }

    @Override
    public void onPause(int itemType) {
        TabAdapter.super.onPause(itemType);
    }

    @Override
    public void onResume(int itemType) {
        TabAdapter.super.onResume(itemType);
    }

    @Override
    public void onDestroyView(int itemType) {
        TabAdapter.super.onDestroyView(itemType);
    }

    @Override
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    @Override
    public TabAdapter getTabAdapter() {
        return this;
    }


    private void initContainer() {
        container = findViewById(IdRes.fl_container);
        refreshLayout = findViewById(IdRes.refresh_layout);
        // The activity itself is the refresh listener, so a pull runs onRefresh and reloads the
        // data.
        refreshLayout.setOnRefreshListener(this);
    }

    @InitialLoad
    private void loadCommissionDetail() {
        // Every load, including one started by a pull, creates a new dialog over container.
        LoadingDialog loadingDialog = new LoadingDialog(this, container, this);
        loadingDialog.show(getString(StringRes.loading));
        Map<String, String> params = new HashMap<>();
        // The order number is always sent; the policy number is sent only when the intent carries
        // insurance_id.
        params.put("orderNo", getIntent().getStringExtra("id"));
        if (getIntent().hasExtra("insurance_id"))
            params.put("policyNo", getIntent().getStringExtra("insurance_id"));
        HttpRequester.getInstance().get(ApiConfig.a + "/api/order/getCommissionDetail", params, new RequestCallback<Commission>(this) {
            @Override
            public void onSuccess(Commission commission) {
                super.onSuccess(commission);
                // The dialog and the refresh spinner are both cleared before the tabs are rebuilt.
                loadingDialog.dismiss();
                refreshLayout.setRefreshing(false);
                // A refresh replaces the tabs: attach would otherwise reuse the old root and its tabs.
                Fragment oldRoot = getSupportFragmentManager().findFragmentByTag("tabRoot");
                if (oldRoot != null) getSupportFragmentManager().beginTransaction().remove(oldRoot).commitNow();
                List<Commission.Info> detailList = commission.commissionDetailVOList;
                // For a null or empty list the old root is already gone and nothing new is
                // attached, so the container stays empty.
                if (detailList != null && detailList.size() > 0) {
                    ArrayList<TabItem> tabs = new ArrayList<>();
                    for (int i = 0; i < commission.commissionDetailVOList.size(); i++) {
                        Commission.Info info = commission.commissionDetailVOList.get(i);
                        // The first entry gets a fixed label; later ones are formatted with i + 1,
                        // so index 1 shows year 2 and index 2 shows year 3. Each tab carries its
                        // Info entry as the data Parcelable that CommissionFragment reads.
                        if (i == 0) {
                            tabs.add(new TabItem("首年", CommissionFragment.class, new BundleBuilder()
                                    .putParcelable("data", info).toBundle()));
                        } else
                            tabs.add(new TabItem(String.format("第%s年", i + 1), CommissionFragment.class, new BundleBuilder()
                                    .putParcelable("data", info).toBundle()));
                    }
                    // Set before attach because onViewCreated compares it with 1 to decide whether
                    // the tab bar is shown.
                    tabCount = commission.commissionDetailVOList.size();
                    RootFragment.attach(getSupportFragmentManager(), container, tabs);
                }
            }

            @Override
            public void onFailure(int errorCode, int statusCode, String errorMsg, String reason) {
                // On failure the old root is not removed, so tabs from an earlier load stay on
                // screen. Only the spinner stops and the dialog shows the error.
                super.onFailure(errorCode, statusCode, errorMsg, reason);
                refreshLayout.setRefreshing(false);
                loadingDialog.showError(errorMsg);
            }
        });
    }

    /**
     * One year's tab page. It reads its Info from the arguments and builds one row per product the
     * first time the page becomes visible.
     */
    public static class CommissionFragment extends ViewBindingFragment<FragmentCommissionBinding> {
        private Commission.Info info;
        private Drawable collapsedArrow;
        private Drawable expandedArrow;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The data argument comes from the TabItem bundle built in loadCommissionDetail.
            // requireArguments throws if the fragment has no arguments.
            info = requireArguments().getParcelable("data");
            // setCompoundDrawables draws with each drawable's own bounds, so both arrows get
            // explicit bounds from arrow_width and arrow_height; without them the arrows would
            // have zero size.
            collapsedArrow = getResources().getDrawable(DrawableRes.ic_arrow_up_yellow);
            collapsedArrow.setBounds(0, 0, getResources().getDimensionPixelOffset(
                    ThemeDimens.arrow_width), getResources().getDimensionPixelOffset(ThemeDimens.arrow_height));
            expandedArrow = getResources().getDrawable(DrawableRes.ic_arrow_down_yellow);
            expandedArrow.setBounds(0, 0, getResources().getDimensionPixelOffset(ThemeDimens.arrow_width),
                    getResources().getDimensionPixelOffset(ThemeDimens.arrow_height));
        }

        /**
         * 切换产品具体活动明细的展开/关闭
         */
        private void toggleProductDetail(ItemCommissionDetailBinding binding, View v) {
            // The visibility of llActivity is the toggle state. A visible section is hidden and
            // given expandedArrow; a hidden one is shown and given collapsedArrow.
            if (binding.llActivity.getVisibility() == View.VISIBLE) {
                binding.itemCommission.getValueTextView().setCompoundDrawables(null, null, expandedArrow, null);
                binding.llActivity.setVisibility(View.GONE);
            } else {
                binding.itemCommission.getValueTextView().setCompoundDrawables(null, null, collapsedArrow, null);
                binding.llActivity.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 切换下级收入补贴明细的展开/关闭
         */
        private void toggleLowerDetail(ItemCommissionDetailBinding binding, View v) {
            // Same toggle as toggleProductDetail, applied to llLowerCommission and the arrow on
            // the residual income value.
            if (binding.llLowerCommission.getVisibility() == View.VISIBLE) {
                binding.itemResidualIncome.getValueTextView().setCompoundDrawables(null, null, expandedArrow, null);
                binding.llLowerCommission.setVisibility(View.GONE);
            } else {
                binding.itemResidualIncome.getValueTextView().setCompoundDrawables(null, null, collapsedArrow, null);
                binding.llLowerCommission.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFirstUserVisible() {
            super.onFirstUserVisible();
            // Each row is inflated against llContainer without attaching, so it gets that parent's
            // layout params. It is then added at the end with a top margin.
            for (int i = 0; i < info.commissionDetailList.size(); i++) {
                Commission.CommissionItem item = info.commissionDetailList.get(i);
                ItemCommissionDetailBinding itemBinding = ItemCommissionDetailBinding.inflate(getLayoutInflater(),
                        getBinding().llContainer, false);
                // Every row gets the same total, but only the first row shows the header that
                // holds it.
                itemBinding.tvTotalCommission.setText(String.format("%s元", info.totalCommission));
                if (i == 0) {
                    itemBinding.llHeader.setVisibility(View.VISIBLE);
                } else {
                    itemBinding.llHeader.setVisibility(View.GONE);
                }
                itemBinding.tvProductName.setText(item.productName);
                itemBinding.itemFee.setValueText(item.fee);
                // Fold is shown as a percentage only when non-empty, so "95" shows as "95%";
                // otherwise its row is hidden.
                if (!TextUtils.isEmpty(item.fold)) {
                    itemBinding.itemFold.setValueText(item.fold + "%");
                    itemBinding.itemFold.setVisibility(View.VISIBLE);
                } else {
                    itemBinding.itemFold.setVisibility(View.GONE);
                }

                SpannableStringBuilder commissionStringBuilder = new SpannableStringBuilder();
                commissionStringBuilder.append(item.commission).append("%");
                // Commission "20" with activity "5" shows "20%+5%", with "+5%" in orange, plus an
                // arrow and a tap toggle. An activity value of "0", empty or unparsable shows only
                // "20%", with no arrow and no toggle.
                float activityCommission = parseCommissionRate(item.activityCommission);
                if (!Float.isNaN(activityCommission) && activityCommission > 0) {
                    commissionStringBuilder.append("+" + item.activityCommission + "%",
                            new ForegroundColorSpan(Color.parseColor("#FF8B00")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemBinding.itemCommission.getValueTextView().setCompoundDrawables(null, null, expandedArrow, null);
                    // The gap between the value text and the arrow uses the arrow_height
                    // dimension.
                    itemBinding.itemCommission.getValueTextView().setCompoundDrawablePadding(getResources().getDimensionPixelOffset(
                            ThemeDimens.arrow_height));
                    itemBinding.llActivity.setVisibility(View.VISIBLE);
                    itemBinding.tvActivityName.setText(String.format("活动名称：%s", item.actTitle));
                    // For each activity time, keeps the text before the first space and turns
                    // dashes into slashes. A null time throws inside the try; the exception is
                    // printed and the time line stays unset, while the rest of the row is still
                    // built.
                    try {
                        itemBinding.tvActivityTime.setText(String.format("活动时间：%s-%s",
                                item.actStartTime.split(" ", 2)[0]
                                        .replace("-", "/"),
                                item.actEndTime.split(" ", 2)[0]
                                        .replace("-", "/")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The activity section ends hidden after the setup above; tapping the
                    // commission value opens it through toggleProductDetail.
                    itemBinding.llActivity.setVisibility(View.GONE);
                    itemBinding.itemCommission.getValueTextView().setOnClickListener(v -> toggleProductDetail(itemBinding, v));
                } else
                    itemBinding.llActivity.setVisibility(View.GONE);
                // Set after the branch so the value shown is the built span, with or without the
                // activity part.
                itemBinding.itemCommission.setValueText(commissionStringBuilder);

                // A non-null lower list, even an empty one, shows the residual income row and its
                // toggle. A null list hides both the row and the lower section.
                if (item.lowerCommissionDetails != null) {
                    itemBinding.itemResidualIncome.setValueText(item.residualIncome);
                    // Starts with collapsedArrow, the arrow toggleLowerDetail pairs with a visible
                    // section.
                    itemBinding.itemResidualIncome.getValueTextView().setCompoundDrawables(null, null,
                            collapsedArrow, null);
                    itemBinding.itemResidualIncome.getValueTextView().setCompoundDrawablePadding(getResources().getDimensionPixelOffset(
                            ThemeDimens.arrow_height));
                    itemBinding.itemResidualIncome.getValueTextView().setOnClickListener((v) -> toggleLowerDetail(itemBinding, v));
                    for (Commission.Item lowerItem : item.lowerCommissionDetails) {
                        ItemLowerCommissionBinding lowerItemBinding = ItemLowerCommissionBinding.inflate(getLayoutInflater(),
                                itemBinding.llLowerCommission, false);
                        lowerItemBinding.tvOwnerType.setText(lowerItem.owerType);

                        SpannableStringBuilder lowerCommission = new SpannableStringBuilder();
                        lowerCommission.append(lowerItem.commission).append("%");
                        float lowerActivityCommission = parseCommissionRate(lowerItem.activityCommission);
                        if (!Float.isNaN(lowerActivityCommission) && lowerActivityCommission > 0) {
                            lowerCommission.append("+" + lowerItem.activityCommission
                                            + "%",
                                    new ForegroundColorSpan(Color.parseColor("#FF8B00")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // The lower line reads rate, then the optional orange activity rate, then
                        // a slash and the total income, for example "10%+2%/300".
                        lowerCommission.append("/").append(lowerItem.totalIncome);
                        lowerItemBinding.tvCommission.setText(lowerCommission);
                        lowerItemBinding.tvResidualIncome.setText(lowerItem.residualIncome);
                        // Inflated against llLowerCommission without attaching, so its params can
                        // be cast to margin params and given a top gap, as the outer rows are.
                        ViewGroup.MarginLayoutParams overflowParams = (ViewGroup.MarginLayoutParams) lowerItemBinding.getRoot().getLayoutParams();
                        overflowParams.topMargin = getResources().getDimensionPixelOffset(ThemeDimens.tab_item_margin);
                        itemBinding.llLowerCommission.addView(lowerItemBinding.getRoot(), overflowParams);
                    }
                } else {
                    itemBinding.itemResidualIncome.setVisibility(View.GONE);
                    itemBinding.llLowerCommission.setVisibility(View.GONE);
                }

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemBinding.getRoot().getLayoutParams();
                params.topMargin = getResources().getDimensionPixelOffset(ThemeDimens.tab_item_margin);
                getBinding().llContainer.addView(itemBinding.getRoot(), params);
            }
        }
    }

    /**
     * Returns NaN for anything Float.parseFloat rejects; callers treat NaN the same as having no
     * activity rate.
     */
    private static float parseCommissionRate(String commissionRate) {
        return parseFloatOrNaN(commissionRate);
    }

    private static float parseFloatOrNaN(String value) {
        try {
            // Accepts values such as "5" or "2.5". Null or empty input throws and is caught below.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return Float.NaN;
        }
    }
}
