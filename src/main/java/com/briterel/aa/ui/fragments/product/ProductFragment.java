/*
 * Hosts the product screen. On first resume it fetches a theme tree, turns it into nested tab
 * items for a RootFragment, then fetches companies, areas and supplies and builds sort and filter
 * sections that it publishes through an activity-scoped MainViewModel. It also serves as the tab
 * adapter and listener: it inflates and styles tab views per level and restyles them on click and
 * touch. A "firstTag" argument selects a top-level tab, either at once when tabs are loaded or
 * after the tree arrives. The selection sets and the view model are created in onViewCreated and
 * must exist before any request callback runs.
 */
package com.briterel.aa.ui.fragments.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.ProductArea;
import com.briterel.aa.entry.ProductFilterTag;
import com.briterel.aa.entry.ProductResource;
import com.briterel.aa.entry.ProductTab;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.activities.MyCollectProductActivity;
import com.briterel.aa.ui.activities.SearchActivity2;
import com.briterel.tab.RootFragment;
import com.briterel.tab.TabProvider;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ApiConfig;
import com.briterel.aa.entry.BundleBuilder;
import unnamed.CacheStore;
import unnamed.DensityUtils;
import unnamed.FilterTagData;
import unnamed.FragmentProductBinding;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.MainViewModel;
import unnamed.StringRes;
import unnamed.TabAdapter;
import unnamed.TabItem;
import unnamed.ThemeDimens;
import androidx.lifecycle.ViewModelProvider;
import androidx.core.app.ActivityOptionsCompat;

public class ProductFragment extends ViewBindingFragment<FragmentProductBinding>
        implements RootFragment.TabCallback, TabAdapter, TabProvider {

    /**
     * Null until a theme-tree load succeeds; onResume starts a load whenever it is null, so a
     * failed load is retried on the next resume.
     */
    public RootFragment      rootFragment;
    /**
     * Top-level tabs from the last successful theme-tree response, null before that.
     */
    public List<ProductTab>  tabs;
    /**
     * Read by ProductFilterCallback to mark category tags as chosen; created empty in
     * onViewCreated.
     */
    public Set<String>       selectedSupplyIds;
    /**
     * Matched against each fetched company's code in loadCompanies; created empty in
     * onViewCreated.
     */
    public Set<String>       selectedCompanyCodes;
    public MainViewModel     viewModel;

    /**
     * Holds a requested top-level tab id until tabs exist; whichever of onUserVisible or the
     * theme-tree success handler can apply it does so and then clears it.
     */
    public String pendingFirstTag = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.getBinding().search.setOnClickListener(v -> this.onSearchClicked(view, v));


        this.selectedSupplyIds = new HashSet<>();
        this.selectedCompanyCodes = new HashSet<>();

        // A color of -1 is opaque white, so SRC_ATOP tints the search background white while
        // keeping its shape.
        this.getBinding().search.getBackground()
                .setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);

        // Scoped to the activity, so other fragments of the same activity share these LiveData
        // values.
        this.viewModel = new ViewModelProvider(this.getActivity()).get(MainViewModel.class);
        // The toggle starts selected; each click flips it and publishes the new state to
        // toggleChecked.
        this.getBinding().toggle.setSelected(true);
        this.getBinding().toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBinding().toggle.setSelected(getBinding().toggle.isSelected() == false);
                viewModel.toggleChecked.setValue(getBinding().toggle.isSelected());
            }
        });

        this.getBinding().collect.setOnClickListener(v -> this.onMyCollectClicked(v));
    }

    /**
     * When a valid user with user type "0" is present, opens LoginProxyActivity with no transition
     * animation and stops; otherwise opens the search screen with search type 4. Because of the &&
     * check, getUser is only read after hasValidUser passes.
     */
    private void onSearchClicked(View view, View btnView) {
        if (UserManager.getInstance().hasValidUser(this.requireContext()) &&
                UserManager.getInstance().getUser().getUserType().equals("0")) {
            startActivity(new Intent(this.requireContext(), LoginProxyActivity.class),
                    ActivityOptionsCompat.makeCustomAnimation(this.requireContext(), 0, 0).toBundle());
            return;
        }
        Intent searchIntent = new Intent(view.getContext(), SearchActivity2.class);
        searchIntent.putExtra("search_type", 4);
        startActivity(searchIntent);
    }

    /**
     * Applies the same user type "0" check as onSearchClicked before opening the
     * collected-products screen.
     */
    private void onMyCollectClicked(View view) {
        if (UserManager.getInstance().hasValidUser(this.requireContext()) &&
                UserManager.getInstance().getUser().getUserType().equals("0")) {
            startActivity(new Intent(this.requireContext(), LoginProxyActivity.class),
                    ActivityOptionsCompat.makeCustomAnimation(this.requireContext(), 0, 0).toBundle());
            return;
        }
        MyCollectProductActivity.start(this.requireContext());
    }

    /**
     * The fragment acts as its own tab listener and tab adapter.
     */
    @Override
    public RootFragment.TabCallback getTabListener() {
        return this;
    }

    @Override
    public TabAdapter getTabAdapter() {
        return this;
    }

    @Override
    public void onViewCreated(int position, View tabView, Bundle args) {
    }

    // The following callbacks keep the adapter's default behaviour.
    @Override
    public void onResume(int position) {
        TabAdapter.super.onResume(position);
    }

    @Override
    public void onPause(int position) {
        TabAdapter.super.onPause(position);
    }

    @Override
    public void onStart(int position) {
        TabAdapter.super.onStart(position);
    }

    @Override
    public void onStop(int position) {
        TabAdapter.super.onStop(position);
    }

    @Override
    public void onCreate(int level, Bundle emptyArgs) {
        TabAdapter.super.onCreate(level, emptyArgs);
    }

    @Override
    public void onDestroyView(int lv1Pos) {
        TabAdapter.super.onDestroyView(lv1Pos);
    }

    @Override
    public void onDestroy(int lv2Pos) {
        TabAdapter.super.onDestroy(lv2Pos);
    }


    /**
     * Level 0 gets the parent container and level 1 the first-level tab container; any other level
     * gets null.
     */
    @Override
    public View onCreateView(int level, int position, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (level == 1) {
            return inflater.inflate(LayoutIds.item_product_tab1, parent, false);
        }
        if (level == 0) {
            return inflater.inflate(LayoutIds.layout_product_parent_container, parent, false);
        }
        return null;
    }

    /**
     * Builds one tab view for the node at pos, reading its ProductTab from the node data; levels
     * other than 0 and 1 return null.
     */
    @Override
    public View createItemView(final int level, final LayoutInflater inflater,
                               final ViewGroup parent, final List<TabItem> nodes, final int pos) {
        if (level == 1) {
            final View view = inflater.inflate(LayoutIds.item_product_tab2, parent, false);
            final TextView textView = (TextView) view.findViewById(IdRes.tv_tab);
            final TabItem node = nodes.get(pos);
            final ProductTab tab = (ProductTab) node.getData();
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setText(tab.name);
            // The selected entry is added before the empty state set, because a StateListDrawable
            // uses the first match and an empty set matches every state.
            final StateListDrawable stateListDrawable = new StateListDrawable();
            final GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setColor(Color.parseColor("#FDF0E3"));
            drawable1.setCornerRadius(this.getResources().getDimensionPixelOffset(ThemeDimens.tab_corner_radius));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable1);
            final GradientDrawable drawable3 = new GradientDrawable();
            drawable3.setColor(Color.parseColor("#F1F1F1"));
            drawable3.setCornerRadius(this.getResources().getDimensionPixelOffset(ThemeDimens.tab_corner_radius));
            stateListDrawable.addState(new int[0], drawable3);
            view.setBackground(stateListDrawable);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Only the first tab gets the leading margin, and each tab gets the same trailing
            // margin, so neighbouring tabs are one tab_margin apart.
            if (pos == 0) {
                layoutParams.leftMargin = this.getResources().getDimensionPixelOffset(ThemeDimens.tab_first_margin);
            }
            layoutParams.rightMargin = this.getResources().getDimensionPixelOffset(ThemeDimens.tab_margin);
            view.setLayoutParams(layoutParams);
            return view;
        }
        if (level == 0) {
            final View view = inflater.inflate(LayoutIds.item_product_parent_tab, parent, false);
            final TextView textView = (TextView) view.findViewById(IdRes.tv_tab);
            final TabItem node = nodes.get(pos);
            final ProductTab tab = (ProductTab) node.getData();
            textView.setText(tab.name);
            // The underline under a top-level tab; onItemClick shows it and onItemTouch hides it.
            final View lineView = view.findViewById(IdRes.v_line);
            final GradientDrawable lineDrawable = new GradientDrawable();
            lineDrawable.setColor(Color.parseColor("#FF8B36"));
            lineDrawable.setCornerRadius(DensityUtils.dp2px(1.5f));
            lineView.setBackground(lineDrawable);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The first tab has only a right margin and later tabs have both, so each gap between
            // neighbours is twice parent_tab_margin and the first tab has no leading margin.
            if (pos == 0) {
                layoutParams.rightMargin = this.getResources().getDimensionPixelOffset(ThemeDimens.parent_tab_margin);
            } else {
                layoutParams.leftMargin = this.getResources().getDimensionPixelOffset(ThemeDimens.parent_tab_margin);
                layoutParams.rightMargin = this.getResources().getDimensionPixelOffset(ThemeDimens.parent_tab_margin);
            }
            view.setLayoutParams(layoutParams);
            return view;
        }
        return null;
    }

    /**
     * Applies selected styling. For level 0 it sets the text size from parent_tab_text_selected in
     * pixels (unit 0), fake bold and a visible underline (visibility 0); for other levels it sets
     * orange text. onItemTouch undoes the same changes.
     */
    @Override
    public boolean onItemClick(int level, View itemView, int position) {
        if (level == 0) {
            final TextView textView = (TextView) itemView.findViewById(IdRes.tv_tab);
            textView.setTextSize(0, this.getResources().getDimensionPixelSize(ThemeDimens.parent_tab_text_selected));
            textView.getPaint().setFakeBoldText(true);
            itemView.findViewById(IdRes.v_line).setVisibility(0);
        } else {
            final TextView textView = (TextView) itemView.findViewById(IdRes.tv_tab);
            textView.setTextColor(Color.parseColor("#F87D30"));
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(int level, View itemView, int position) {
        return false;
    }

    /**
     * Restores the normal styling set before onItemClick; visibility 4 hides the underline but
     * keeps its space, so the tab does not shift.
     */
    @Override
    public boolean onItemTouch(int level, View itemView, int position) {
        if (level == 0) {
            final TextView textView = (TextView) itemView.findViewById(IdRes.tv_tab);
            textView.setTextSize(0, this.getResources().getDimensionPixelSize(ThemeDimens.parent_tab_text_normal));
            textView.getPaint().setFakeBoldText(false);
            itemView.findViewById(IdRes.v_line).setVisibility(4);
        } else {
            final TextView textView = (TextView) itemView.findViewById(IdRes.tv_tab);
            textView.setTextColor(Color.parseColor("#666666"));
        }
        return false;
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Reapplied each time the fragment becomes visible, so this fragment's status bar settings
        // take effect again.
        ImmersionBar.with(this).titleBar(IdRes.title_bar).statusBarDarkFont(true).fitsSystemWindows(false).init();

        // If tabs are loaded, the path is first reset to 0 and then moved to the matching index,
        // so an unknown id leaves the first tab selected. If tabs are still null, the id stays
        // pending for the theme-tree success handler.
        if (getArguments() != null) {
            pendingFirstTag = getArguments().getString("firstTag");
            if (pendingFirstTag != null && tabs != null) {
                rootFragment.restorePath(0);

                for (int i = 0; i < tabs.size(); i++) {
                    if (tabs.get(i).id.equals(pendingFirstTag)) {
                        rootFragment.restorePath(i);
                        break;
                    }
                }
                pendingFirstTag = null;
            }
            // Clearing the arguments keeps the same tag from being applied again on later
            // visibility changes.
            getArguments().clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggle is visible only for user type "2".
        this.getBinding().toggle.setVisibility(
                UserManager.getInstance().getUser().getUserType().equals("2") ? View.VISIBLE : View.GONE);
        // The marquee shows only for user type "1" when the cached switch is "1"; a missing key
        // defaults to "0", which hides it.
        if (UserManager.getInstance().getUser().getUserType().equals("1") &&
                CacheStore.getInstance().getString(CacheStore.KEY_MARQUEE_SWITCH, "0").equals("1")) {
            this.getBinding().marquee.setVisibility(View.VISIBLE);
            this.getBinding().marquee.setText(this.getResources().getString(StringRes.marquee_notice));
            this.getBinding().marquee.setSpeed(2);
            this.getBinding().marquee.setSpacing(100);
        } else {
            this.getBinding().marquee.setVisibility(View.GONE);
        }
        // Starts the first load and, after a failed load, retries it on later resumes.
        if (this.rootFragment == null) {
            this.loadThemeTree();
        }
    }

    @InitialLoad
    public final void loadThemeTree() {
        final LoadingDialog loadingDialog = new LoadingDialog((Activity) this.getContext(), this.getBinding().tabContainer, this);
        loadingDialog.show(this.getString(StringRes.loading));
        final HashMap params = new HashMap<>();
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/getThemeTree", params, new RequestCallback<List<ProductTab>>(this) {
            @Override
            public void onSuccess(List<ProductTab> productTabs) {
                loadingDialog.dismiss();
                tabs = productTabs;
                // Each top-level tab passes its own id as firstTag; buildTabNode hands deeper
                // leaves their parent's id.
                final ArrayList<TabItem> nodes = new ArrayList<>(productTabs.size());
                for (int i = 0; i < productTabs.size(); ++i) {
                    final ProductTab tab = productTabs.get(i);
                    nodes.add(buildTabNode(tab, tab.id));
                }
                rootFragment = RootFragment.attach(ProductFragment.this.getChildFragmentManager(), ProductFragment.this.getBinding().tabContainer, nodes);

                // Applies a tag that onUserVisible saw before tabs existed; there is no reset to 0
                // here, so an unmatched id leaves the default selection.
                if (pendingFirstTag != null && tabs != null) {
                    for (int i = 0; i < tabs.size(); i++) {
                        if (tabs.get(i).id.equals(pendingFirstTag)) {
                            rootFragment.restorePath(i);
                            break;
                        }
                    }
                    pendingFirstTag = null;
                }

                loadCompanies();
                loadAreas();
                loadSupplies();
                // Four fixed sort labels, built as plain (non-head) tags in one flat list.
                final String[] types = {"综合排序", "保费最低", "销量最高", "最新上架"};
                int      index = 0;
                final FilterTagData tag = new FilterTagData();
                for (final String type : types) {
                    final ProductFilterTag sort = new ProductFilterTag(false, "");
                    sort.name = type;
                    // The first sort option starts selected.
                    if (index == 0) {
                        sort.isChoose = true;
                    }
                    tag.tags.add(sort);
                    ++index;
                }
                viewModel.sortTags.setValue(tag);
            }

            @Override
            public void onFailure(int code, int subCode, String errMsg, String wholeErr) {
                super.onFailure(code, subCode, errMsg, wholeErr);
                loadingDialog.showError(errMsg);
            }
        });
    }

    /**
     * Publishes one new tag per fetched company carrying its name, code and nameFirst, or null on
     * failure.
     */
    public final void loadCompanies() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/getCompanies", null, new RequestCallback<List<ProductFilterTag>>(this) {
            @Override
            public void onSuccess(List<ProductFilterTag> productFilterTags) {
                final FilterTagData tag = new FilterTagData();
                for (final ProductFilterTag productFilterTag : productFilterTags) {
                    if (selectedCompanyCodes.contains(productFilterTag.companyCode)) {
                        productFilterTag.isChoose = true;
                    }
                    final ProductFilterTag tag2 = new ProductFilterTag(false, "");
                    tag2.companyName = productFilterTag.companyName;
                    tag2.companyCode = productFilterTag.companyCode;
                    // A company with an empty nameFirst falls back to its code; for example, code
                    // "X" publishes nameFirst "X".
                    if (TextUtils.isEmpty(productFilterTag.nameFirst)) {
                        productFilterTag.nameFirst = tag2.companyCode;
                    }
                    tag2.nameFirst = productFilterTag.nameFirst;
                    tag.tags.add(tag2);
                }
                viewModel.companyTags.setValue(tag);
            }

            @Override
            public void onFailure(int code, int subCode, String errMsg, String wholeErr) {
                super.onFailure(code, subCode, errMsg, wholeErr);
                viewModel.companyTags.setValue(null);
            }
        });
    }

    /**
     * Stores the area list directly on the view model with no LiveData update; failure only runs
     * the base handling and keeps any earlier list.
     */
    public final void loadAreas() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/getAreas", null, new RequestCallback<List<ProductArea>>(this) {
            @Override
            public void onSuccess(List<ProductArea> productAreas) {
                viewModel.areas = productAreas;
            }

            @Override
            public void onFailure(int code, int subCode, String errMsg, String wholeErr) {
                super.onFailure(code, subCode, errMsg, wholeErr);
            }
        });
    }

    /**
     * On success hands the supplies to buildFilterTags; on failure no filter tags are published.
     */
    public final void loadSupplies() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/productBase/getSupplies", null, new RequestCallback<List<ProductResource>>(this) {
            @Override
            public void onSuccess(List<ProductResource> productResources) {
                buildFilterTags(productResources);
            }

            @Override
            public void onFailure(int code, int subCode, String errMsg, String wholeErr) {
                super.onFailure(code, subCode, errMsg, wholeErr);
            }
        });
    }

    // Builds the filter sections: business type, product source (only when supplies exist) and sales status.
    public final void buildFilterTags(List<ProductResource> supplies) {
        final FilterTagData tag = new FilterTagData();
        final ProductFilterTag businessHead = new ProductFilterTag(true, "");
        businessHead.name = "业务类别";
        businessHead.sectionGroupIndex = 0;
        final String[] businessTypes = {"经代", "网销"};
        for (final String businessType : businessTypes) {
            final ProductFilterTag businessTag = new ProductFilterTag(false, "");
            businessTag.name = businessType;
            // The first business label maps to sellType 3 and the second to 1.
            businessTag.sellType = (businessType.equals("经代") ? 3 : 1);
            businessTag.sectionGroupIndex = 0;
            businessTag.groupType = 1;
            businessHead.tagList.add(businessTag);
        }
        tag.tags.add(businessHead);
        // A null list is treated as empty, and the source section is added only for a non-empty
        // list.
        if (supplies != null && supplies.size() > 0) {
            final ProductFilterTag sourceHead = new ProductFilterTag(true, "");
            sourceHead.name = "产品来源";
            sourceHead.sectionGroupIndex = 1;
            for (final ProductResource resource : supplies) {
                final ProductFilterTag sourceTag = new ProductFilterTag(false, "");
                sourceTag.name = resource.getName();
                sourceTag.id = resource.getId();
                sourceTag.sectionGroupIndex = 1;
                sourceTag.groupType = 2;
                sourceHead.tagList.add(sourceTag);
            }
            tag.tags.add(sourceHead);
        }
        final ProductFilterTag statusHead = new ProductFilterTag(true, "");
        statusHead.name = "销售状态";
        // Section indexes stay contiguous: 0, 1, 2 with supplies and 0, 1 without. groupType stays
        // 1, 2, 3 per kind regardless of position.
        statusHead.sectionGroupIndex = ((supplies != null && supplies.size() > 0) ? 2 : 1);
        final String[] statuses = {"在售", "停售"};
        for (final String status : statuses) {
            final ProductFilterTag statusTag = new ProductFilterTag(false, "");
            statusTag.name = status;
            // The first status label maps to salesStatus 2 and the second to 1.
            statusTag.salesStatus = (status.equals("在售") ? 2 : 1);
            statusTag.sectionGroupIndex = ((supplies != null && supplies.size() > 0) ? 2 : 1);
            statusTag.groupType = 3;
            statusHead.tagList.add(statusTag);
        }
        tag.tags.add(statusHead);
        viewModel.filterTags.setValue(tag);
    }

    /**
     * Recursively turns a tab into a branch node with child nodes, or into a leaf that opens
     * ProductContentFragment with "tab" and "firstTag" arguments. Children receive their parent's
     * id, so for A, then child B, then leaf C, C gets B's id, while a top-level leaf gets its own
     * id.
     */
    public final TabItem buildTabNode(final ProductTab info, final String firstTag) {
        final ArrayList<ProductTab> children = info.children;
        // A null or empty children list produces a leaf.
        if (children != null && children.size() != 0) {
            final ArrayList<TabItem> tabNodes = new ArrayList<>();
            for (final ProductTab child : info.children) {
                tabNodes.add(this.buildTabNode(child, info.id));
            }
            return new TabItem(info, tabNodes);
        }
        return new TabItem(info, ProductContentFragment.class, new BundleBuilder().putParcelable("tab", info).putString("firstTag", firstTag).toBundle());
    }

}
