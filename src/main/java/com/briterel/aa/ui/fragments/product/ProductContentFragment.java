/*
 * Shows one tab's paged product list with four filter dropdowns (category, sort order, insurer,
 * region). The selections live in an activity-scoped MainViewModel, so every fragment created from
 * the same activity reads the same filters. The tab whose code is "01" uses a gift endpoint and
 * adapter and has its filter bar removed. Every load goes through loadProducts, driven by pageNo:
 * pull-to-refresh resets it to 1, load-more increments it, and a failed request steps it back. A
 * filter change reloads page 1 and posts a RefreshEvent, so instances registered with the bus
 * reload the next time they become visible.
 */
package com.briterel.aa.ui.fragments.product;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.IsCollect;
import com.briterel.aa.entry.ProductArea;
import com.briterel.aa.entry.ProductFilterTag;
import com.briterel.aa.entry.ProductListBean;
import com.briterel.aa.entry.ProductListBean2;
import com.briterel.aa.entry.ProductTab;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.aa.ui.activities.LoginProxyActivity;
import com.briterel.aa.ui.widget.CompanySelectPopup;
import com.briterel.aa.ui.widget.ProductSelectMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import unnamed.AreaSelectPopup;
import unnamed.InitialLoad;
import androidx.lifecycle.ViewModelProvider;
import unnamed.ThemeDimens;
import unnamed.DividerBuilder;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.IntentDataHelper;
import unnamed.FilterTagData;
import unnamed.StringRes;
import unnamed.GiftProductAdapter;
import unnamed.ProductListAdapter;
import unnamed.IdRes;
import org.greenrobot.eventbus.Subscribe;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import androidx.lifecycle.Observer;
import unnamed.HttpRequester;
import unnamed.MainViewModel;
import unnamed.ProductMenuAdapter;
import androidx.core.app.ActivityOptionsCompat;
import unnamed.FragmentProductContentBinding;

/**
 * 产品列表
 */
public class ProductContentFragment extends ViewBindingFragment<FragmentProductContentBinding>
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Marker event with no data. Receiving it only sets needRefresh; the reload itself waits until
     * the fragment is next shown.
     */
    public static class RefreshEvent {
    }

    /**
     * One-based page number sent as "pageNo". It is changed before each request, so a failed
     * request has to undo the change.
     */
    public int pageNo = 1;
    /**
     * Created in initViews as either the gift adapter or the product adapter, depending on the tab
     * code. Most methods here assume it is already set.
     */
    public BaseRecyclerAdapter adapter;
    /**
     * Shown in place of the refresh layout when a successful load leaves the adapter with no
     * items.
     */
    public View emptyView;
    /**
     * Activity-level dialog that is created lazily by showLoading and cleared by dismissLoading.
     * It is a different dialog from the one loadProducts attaches to the content layout for a
     * first load.
     */
    public LoadingDialog loadingDialog;

    //收到刷新事件后，下次可见时重新加载列表
    public boolean needRefresh = false;
    /**
     * Id of the user the list was last loaded for. It starts as "" rather than null, so the first
     * onUserVisible always differs from the current id (null when logged out) and triggers a load.
     */
    public String userId = "";
    /**
     * Tab argument read in onViewCreated. Its code picks the endpoint and adapter, and its id is
     * sent as a tag filter.
     */
    public ProductTab tab;
    /**
     * Optional parent tag id from the arguments. Empty or "-1" means no firstTag filter is sent.
     */
    public String firstTagId;
    /**
     * Activity-scoped, so the filter selections are shared between every product fragment created
     * from the same activity.
     */
    public MainViewModel viewModel;

    /**
     * Requests page pageNo and merges it into the adapter. When the adapter is empty, a local
     * loading dialog over the content layout covers the request; otherwise the refresh spinner or
     * load-more footer shows progress. On failure, that dialog displays the error if it exists,
     * and otherwise the footer is marked failed.
     */
    @InitialLoad
    public final void loadProducts() {
        LoadingDialog loadingDialog = null;
        // Only a list with no items gets the blocking dialog, so later pages and refreshes of a
        // filled list keep the existing rows on screen.
        if (adapter.getData().size() == 0) {
            loadingDialog = new LoadingDialog(getActivity(), getBinding().contentLayout, this);
            loadingDialog.show(getString(StringRes.loading));
        }
        // The gift tab sends only paging and its own id as firstTag. The filter selections in the
        // view model are ignored here.
        if ("01".equals(tab.code)) {
            Map<String, Object> params = new HashMap<>();
            params.put("pageSize", 20);
            params.put("pageNo", pageNo);
            params.put("firstTag", tab.id);
            LoadingDialog finalLoadingDialog = loadingDialog;
            HttpRequester.getInstance().postJson(ApiConfig.a + "/app/productBase/queryGiftPage", params,
                    new RequestCallback3<ProductListBean2.ProductData>(this) {

                        @Override
                        public void onFailure(int httpCode, int failCode, String errorMsg,
                                              ProductListBean2.ProductData data) {
                            super.onFailure(httpCode, failCode, errorMsg, data);
                            // Undoes the increment made by loadNextPage, so the same page is
                            // requested again. For example, a failed page 3 puts pageNo back to 2,
                            // and the next load-more asks for 3 again. Page 1 stays 1.
                            pageNo = pageNo > 1 ? pageNo - 1 : 1;
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.showError(errorMsg);
                            } else {
                                adapter.loadMoreFail();
                            }
                            if (getBinding().refreshLayout.isRefreshing()) {
                                getBinding().refreshLayout.setRefreshing(false);
                            }

                            // Also closes any activity dialog opened by showLoading for a filter
                            // change. That one is separate from finalLoadingDialog.
                            dismissLoading();
                        }

                        @Override
                        public void onSuccess(ProductListBean2.ProductData productData) {
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.dismiss();
                            }
                            dismissLoading();

                            if (getBinding().refreshLayout.isRefreshing()) {
                                getBinding().refreshLayout.setRefreshing(false);
                            }
                            // Page 1 replaces the list instead of appending, which covers both
                            // pull-to-refresh and filter changes.
                            if (pageNo == 1) {
                                adapter.getData().clear();
                            }
                            adapter.addData(productData.data);
                            // A full page of 20 keeps load-more enabled. Anything shorter, for
                            // example 7 items, is treated as the last page.
                            if (productData.data.size() >= 20) {
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                            // The list and the empty view are swapped on the merged total, not on
                            // the page size. A short later page therefore never hides rows that
                            // are already loaded.
                            if (adapter.getData().size() == 0) {
                                getBinding().refreshLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                getBinding().refreshLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            total = productData.total;
                        }
                    });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("pageSize", 20);
            params.put("pageNo", pageNo);
            // The parent tag is sent only when it is set and is not the "-1" placeholder.
            // TextUtils tolerates null here.
            if (!TextUtils.isEmpty(firstTagId) && !"-1".equals(firstTagId)) {
                params.put("firstTag", firstTagId);
            }
            // When this tab is the parent tag itself (its id equals firstTagId), no secondTag is
            // added. Any other tab sends its own id as the sub-tag.
            if (!TextUtils.equals(firstTagId, tab.id)) {
                params.put("secondTag", tab.id);
            }
            //已选产品分类
            List<ProductFilterTag> selectedClass = viewModel.selectedSellTypes.getValue();
            // A sell type is sent only when exactly one is selected. Two or more selections send
            // nothing, the same as selecting none.
            if (selectedClass.size() == 1) {
                params.put("sellType", selectedClass.get(0).sellType);
            }
            //已选品牌
            List<ProductFilterTag> selectedBrand = viewModel.selectedSuppliers.getValue();
            // Every selected supplier id is sent as a list, unlike the single-value sell type and
            // sales status.
            if (selectedBrand.size() > 0) {
                List<Object> brands = new ArrayList<>();
                for (ProductFilterTag productFilterTag : selectedBrand) {
                    brands.add(productFilterTag.id);
                }
                params.put("supplierIds", brands);
            }
            //已选销售状态
            List<ProductFilterTag> selectedSale = viewModel.selectedSalesStatus.getValue();
            // Like sell type, sales status is sent only for exactly one selection.
            if (selectedSale.size() == 1) {
                params.put("salesStatus", selectedSale.get(0).salesStatus);
            }
            //区域
            List<ProductArea> areas = viewModel.selectedAreas.getValue();
            if (areas.size() > 0) {
                ArrayList<String> codes = new ArrayList<>();
                for (ProductArea productArea : areas) {
                    // An area whose code equals its parent code and that has children stands for a
                    // whole group, so it is expanded into its children's codes. For example, such
                    // an entry with children A and B sends [A, B] instead of its own code.
                    if (productArea.getCode().equals(productArea.getParentcode()) && productArea.getChildrens() != null) {
                        for (ProductArea pa : productArea.getChildrens()) {
                            codes.add(pa.getCode());
                        }
                    } else {
                        codes.add(productArea.getCode());
                    }
                }
                params.put("insureAreaCodes", codes);
            }
            //sortType
            Integer sortType = viewModel.sortType.getValue();
            // A null sort type or -1 means no explicit order, so the key is left out.
            if (sortType != null && sortType != -1) {
                params.put("sortType", sortType);
            }
            //公司
            JSONArray companyArray = new JSONArray();
            for (ProductFilterTag productFilterTag : viewModel.selectedCompanies.getValue()) {
                companyArray.put(productFilterTag.companyCode);
            }
            params.put("companyCodes", companyArray);
            //标签
            JSONArray tagArray = new JSONArray();
            // Each value in the tag map is one group. The map keys are not used. A non-empty group
            // becomes one comma-joined entry; for example, ids 5 and 9 give "5,9". Null or empty
            // groups add nothing.
            for (List<ProductFilterTag> value : viewModel.selectedTags.getValue().values()) {
                if ((value != null) && value.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < value.size(); i++) {
                        if (i != 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(value.get(i).id);
                    }
                    tagArray.put(stringBuilder);
                }
            }
            params.put("tagIds", tagArray);

            LoadingDialog finalLoadingDialog = loadingDialog;
            // Filtered list endpoint for every tab except the gift tab. The callback handles
            // paging and failure the same way as the gift request above.
            HttpRequester.getInstance().postJson(ApiConfig.a + "/app/productBase/read/list", params,
                    new RequestCallback3<ProductListBean.ProductData>(this) {

                        @Override
                        public void onFailure(int httpCode, int failCode, String errorMsg,
                                              ProductListBean.ProductData data) {
                            super.onFailure(httpCode, failCode, errorMsg, data);
                            pageNo = pageNo > 1 ? pageNo - 1 : 1;
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.showError(errorMsg);
                            } else {
                                adapter.loadMoreFail();
                            }
                            if (getBinding().refreshLayout.isRefreshing()) {
                                getBinding().refreshLayout.setRefreshing(false);
                            }

                            dismissLoading();
                        }

                        @Override
                        public void onSuccess(ProductListBean.ProductData productData) {
                            if (finalLoadingDialog != null) {
                                finalLoadingDialog.dismiss();
                            }
                            dismissLoading();

                            if (getBinding().refreshLayout.isRefreshing()) {
                                getBinding().refreshLayout.setRefreshing(false);
                            }
                            if (pageNo == 1) {
                                adapter.getData().clear();
                            }
                            adapter.addData(productData.data);
                            if (productData.data.size() >= 20) {
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                            if (adapter.getData().size() == 0) {
                                getBinding().refreshLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                getBinding().refreshLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            // Kept from the latest successful page.
                            total = productData.total;

                        }
                    });
        }

    }

    /**
     * Pull-to-refresh always restarts from the first page. Page 1 clears the adapter when the
     * response arrives, not before the request.
     */
    @Override
    public void onRefresh() {
        pageNo = 1;
        loadProducts();
    }


    /**
     * Called by the adapter's load-more listener. If the request fails, the failure callback
     * brings pageNo back down.
     */
    private void loadNextPage() {
        pageNo++;
        loadProducts();
    }

    /**
     * The adapter parameter is the clicked adapter. The item is read from the field, which is the
     * same adapter here. A valid user whose type is "0" is sent to the login activity with no
     * transition animation and gets no detail page. A user without a valid session is sent there
     * through launch.
     */
    private void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        if (UserManager.getInstance().hasValidUser(requireContext())
                && UserManager.getInstance().getUser().getUserType().equals("0")) {
            startActivity(new Intent(requireContext(), LoginProxyActivity.class),
                    ActivityOptionsCompat.makeCustomAnimation(requireContext(), 0, 0).toBundle());
            return;
        }
        if (!UserManager.getInstance().hasValidUser(getActivity())) {
            LoginProxyActivity.launch(getActivity());
        } else {
            Object item = this.adapter.getData().get(position);
            if (item instanceof ProductListBean) {
                ProductListBean productListBean = ((ProductListBean) item);
                String url = productListBean.getUrl();
                String productUrl = productListBean.getInsureProfileUrl();
                // The detail URL is preferred, and the insurance profile URL is the fallback. When
                // neither exists, only source type 2 shows a centered toast; any other source type
                // does nothing.
                if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(productUrl)) {
                    IntentDataHelper.getInstance().openUrl(getActivity(), productUrl);
                } else if (!TextUtils.isEmpty(url)) {
                    IntentDataHelper.getInstance().openUrl(getActivity(), url);
                } else if (productListBean.getSourceType() == 2) {
                    Toast toast = Toast.makeText(requireContext(), "该产品无详情", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (item instanceof ProductListBean2) {
                ProductListBean2 productListBean = ((ProductListBean2) item);
                IntentDataHelper.getInstance().openUrl(getActivity(), productListBean.url);
            }
        }
    }

    /**
     * Runs on the main thread so the row update touches views safely. Only the regular product
     * adapter holds ProductListBean items; the gift adapter is skipped, which keeps the cast
     * valid. Only the first row with a matching product code is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void IsCollect(IsCollect event) {
        if (adapter instanceof ProductListAdapter) {
            for (int i = 0; i < ((ProductListAdapter) adapter).getData().size(); i++) {
                ProductListBean productListBean = (ProductListBean) ((ProductListAdapter) adapter).getData().get(i);
                if (productListBean.getProductCode().equals(event.productCode)) {
                    productListBean.setIsCollect(event.isCollect);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    /**
     * Collapses the category, sort and company dropdowns at once so none is left open while
     * another page is shown.
     */
    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        getBinding().categoryMenu.hide(0);
        getBinding().sortMenu.hide(0);
        getBinding().companyMenu.hide(0);
    }

    /**
     * Tab labels are rebuilt on every show because another fragment sharing the view model may
     * have changed the filters meanwhile.
     */
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        User2 user = UserManager.getInstance().getUser();
        String currentUserId = user == null ? null : user.getUserId();
        refreshCategoryTab();
        refreshSortTab();
        refreshCompanyTab();
        refreshAreaTab();
        // Reloads page 1 when the logged-in user changed since the last load (including login and
        // logout) or a RefreshEvent arrived. Both markers are updated after the load starts, so
        // the next show does not reload again without cause.
        if (!TextUtils.equals(userId, currentUserId) || needRefresh) {
            pageNo = 1;
            loadProducts();

            userId = currentUserId;
            needRefresh = false;
        }
    }


    /**
     * Resetting any one of the given menus resets all of them and then redraws the adapter passed
     * to the reset callback. That lambda parameter hides the list adapter field.
     */
    public final void bindMenuResetListeners(ProductSelectMenu... tabMenus) {
        for (ProductSelectMenu tabMenu : tabMenus) {
            tabMenu.setOnResetListener(adapter -> {
                for (ProductSelectMenu t : tabMenus) {
                    t.reset();
                }
                adapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Setting the field to null makes the next showLoading create a fresh dialog instead of
     * reusing a dismissed one.
     */
    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * The three dropdowns are mutually exclusive: showing one hides the other two immediately.
     */
    private void onCategoryMenuShown() {
        getBinding().sortMenu.hide(0);
        getBinding().companyMenu.hide(0);
    }

    private void onSortMenuShown() {
        getBinding().categoryMenu.hide(0);
        getBinding().companyMenu.hide(0);
    }

    private void onCompanyMenuShown() {
        getBinding().categoryMenu.hide(0);
        getBinding().sortMenu.hide(0);
    }

    /**
     * With exactly one company chosen, the tab shows that company's name. With none or several, it
     * shows its default label plus the count. The tab is highlighted when anything is selected or
     * when flag is true.
     */
    public final void refreshCompanyTabWithFlag(Boolean flag) {
        List<ProductFilterTag> selected = viewModel.selectedCompanies.getValue();
        if (selected.size() == 1) {
            getBinding().companyMenu.setTabName(selected.get(0).companyName);
        } else {
            getBinding().companyMenu.resetTabName();
            getBinding().companyMenu.setSelectedNum(selected.size());
        }
        getBinding().companyMenu.setIsSelected(selected.size() > 0 || flag);
    }

    public final void refreshCompanyTab() {
        refreshCompanyTabWithFlag(false);
    }

    /**
     * Same labeling rule as the company tab, using the area's name for a single selection.
     */
    public final void refreshAreaTab() {
        List<ProductArea> selected = viewModel.selectedAreas.getValue();
        if (selected.size() == 1) {
            getBinding().areaMenu.setTabName(selected.get(0).getName());
        } else {
            getBinding().areaMenu.resetTabName();
            getBinding().areaMenu.setSelectedNum(selected.size());
        }
        getBinding().areaMenu.setIsSelected(selected.size() > 0);
    }

    /**
     * Sort types 1 to 4 map to the labels at index 0 to 3. Any other value, including the -1 "no
     * sort" value, falls back to type 1. For example, 3 shows the third label and -1 shows the
     * first.
     */
    public final void refreshSortTab() {
        String[] sortNames = {"综合排序", "保费最低", "销量最高", "最新上架"};
        int sortValue = viewModel.sortType.getValue();
        if (sortValue < 1 || sortValue > 4) {
            sortValue = 1;
        }
        getBinding().sortMenu.setTabName(sortNames[sortValue - 1]);
        getBinding().sortMenu.setIsSelected(false);
    }

    /**
     * Counts selections across sell type, sales status and supplier. The name ends up as the first
     * entry of the last non-empty group, but it is shown only when the total is 1, and then it is
     * the single selected tag. For example, one sell type and two suppliers give 3, so the default
     * label and a count of 3 are shown.
     */
    public final void refreshCategoryTab() {
        int totalSelected = 0;
        String name = "";
        if (viewModel.selectedSellTypes.getValue().size() > 0) {
            totalSelected += viewModel.selectedSellTypes.getValue().size();
            name = viewModel.selectedSellTypes.getValue().get(0).name;
        }
        if (viewModel.selectedSalesStatus.getValue().size() > 0) {
            totalSelected += viewModel.selectedSalesStatus.getValue().size();
            name = viewModel.selectedSalesStatus.getValue().get(0).name;
        }
        if (viewModel.selectedSuppliers.getValue().size() > 0) {
            totalSelected += viewModel.selectedSuppliers.getValue().size();
            name = viewModel.selectedSuppliers.getValue().get(0).name;
        }
        if (totalSelected == 1) {
            getBinding().categoryMenu.setTabName(name);
        } else {
            getBinding().categoryMenu.resetTabName();
            getBinding().categoryMenu.setSelectedNum(totalSelected);
        }
        getBinding().categoryMenu.setIsSelected(false);
    }

    /**
     * Before the menu opens, each tag's isChoose is reset from the confirmed selections in the
     * view model. Toggles from an earlier opening that was never confirmed are therefore dropped.
     */
    private void onCategoryClick(View view) {
        ProductMenuAdapter menuAdapter = getBinding().categoryMenu.getAdapter();
        if (menuAdapter != null) {
            List<ProductFilterTag> tags = menuAdapter.getTags();
            for (ProductFilterTag tag : tags) {
                if (viewModel.selectedSellTypes.getValue().contains(tag)) {
                    tag.isChoose = true;
                } else if (viewModel.selectedSuppliers.getValue().contains(tag)) {
                    tag.isChoose = true;
                } else if (viewModel.selectedSalesStatus.getValue().contains(tag)) {
                    tag.isChoose = true;
                } else {
                    tag.isChoose = false;
                }
            }
        }
        getBinding().categoryMenu.onClick(view);
    }

    /**
     * Compares the chosen tags' names, concatenated per group, with the names stored in the view
     * model. If all three groups match, the method returns without changing anything or reloading.
     * The stored lists are rebuilt in adapter order, so a later comparison concatenates in the
     * same order.
     */
    private void onCategorySure(ProductMenuAdapter adapter) {
        List<ProductFilterTag> tags = adapter.getTags();
        StringBuilder nameNow = new StringBuilder();
        StringBuilder brandNow = new StringBuilder();
        StringBuilder statusNow = new StringBuilder();
        for (ProductFilterTag tag : tags) {
            if (!tag.isChoose) {
                continue;
            }
            if (tag.groupType == 1) {
                nameNow.append(tag.name);
            } else if (tag.groupType == 2) {
                brandNow.append(tag.name);
            } else if (tag.groupType == 3) {
                statusNow.append(tag.name);
            }
        }
        StringBuilder nameBefore = new StringBuilder();
        StringBuilder brandBefore = new StringBuilder();
        StringBuilder statusBefore = new StringBuilder();
        for (ProductFilterTag tag : viewModel.selectedSellTypes.getValue()) {
            nameBefore.append(tag.name);
        }
        for (ProductFilterTag tag : viewModel.selectedSuppliers.getValue()) {
            brandBefore.append(tag.name);
        }
        for (ProductFilterTag tag : viewModel.selectedSalesStatus.getValue()) {
            statusBefore.append(tag.name);
        }
        //选择未变化时不重新加载
        if (nameNow.toString().equals(nameBefore.toString())
                && brandNow.toString().equals(brandBefore.toString())
                && statusNow.toString().equals(statusBefore.toString())) {
            return;
        }
        // The three stored lists are cleared in place and refilled from the chosen tags. This
        // keeps the same list objects that other readers of the view model hold.
        viewModel.selectedSellTypes.getValue().clear();
        viewModel.selectedSuppliers.getValue().clear();
        viewModel.selectedSalesStatus.getValue().clear();
        for (ProductFilterTag tag : tags) {
            if (tag.groupType == 1) {
                if (tag.isChoose) {
                    viewModel.selectedSellTypes.getValue().add(tag);
                } else {
                    viewModel.selectedSellTypes.getValue().remove(tag);
                }
            } else if (tag.groupType == 2) {
                if (tag.isChoose) {
                    viewModel.selectedSuppliers.getValue().add(tag);
                } else {
                    viewModel.selectedSuppliers.getValue().remove(tag);
                }
            } else if (tag.groupType == 3) {
                if (tag.isChoose) {
                    viewModel.selectedSalesStatus.getValue().add(tag);
                } else {
                    viewModel.selectedSalesStatus.getValue().remove(tag);
                }
            }
        }
        refreshCategoryTab();
        showLoading();
        // Tells every registered fragment to reload on its next show, and then reloads this one
        // right away from page 1.
        postRefreshEvent();
        pageNo = 1;
        loadProducts();
    }

    /**
     * Flips a tag's choice only when its group type is 1, 2 or 3; other group types stay as they
     * are. Nothing is stored in the view model until the menu is confirmed.
     */
    public static void toggleTagChoice(ProductMenuAdapter adapter, ProductFilterTag tag, int position) {
        if (tag.groupType == 1) {
            tag.isChoose = !tag.isChoose;
        } else if (tag.groupType == 2) {
            tag.isChoose = !tag.isChoose;
        } else if (tag.groupType == 3) {
            tag.isChoose = !tag.isChoose;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The sort value is the item position plus one. Tapping the third item sets sort type 3 and
     * marks only tags[2] as chosen. Tapping the already-chosen item keeps the value but still
     * closes the menu and reloads page 1.
     */
    private void onSortItemClick(ProductMenuAdapter adapter, ProductFilterTag tag, int position) {
        if (!tag.isChoose) {
            viewModel.sortType.setValue(position + 1);
        }
        List<ProductFilterTag> tags = adapter.getTags();
        //排序值从 1 开始，对应列表下标加 1
        for (int j = 0; j < tags.size(); j++) {
            ProductFilterTag t = tags.get(j);
            t.isChoose = viewModel.sortType.getValue() == j + 1;
        }
        getBinding().sortMenu.setTabName(tag.name);
        adapter.notifyDataSetChanged();
        getBinding().sortMenu.close();
        showLoading();
        postRefreshEvent();
        pageNo = 1;
        loadProducts();
    }

    /**
     * Both popups are created on first use and then reused. Each one's showing flag is cleared by
     * the matching dismissed handler.
     */
    public CompanySelectPopup companyPopup;
    public AreaSelectPopup areaPopup;

    private void onCompanyPopupDismissed() {
        companyPopup.showing = false;
    }

    /**
     * Detects a change by comparing concatenated company names. Only a changed selection is
     * stored, as a new list copy, and reloaded from page 1. Closing the popup always removes the
     * tab highlight and clears the popup's showing flag 100 ms later.
     */
    private void onCompanySelected(View view, List<ProductFilterTag> single) {
        StringBuilder nowSelect = new StringBuilder();
        for (ProductFilterTag tag : single) {
            nowSelect.append(tag.companyName);
        }
        StringBuilder beforeSelect = new StringBuilder();
        for (ProductFilterTag tag : viewModel.selectedCompanies.getValue()) {
            beforeSelect.append(tag.companyName);
        }
        if (!nowSelect.toString().equals(beforeSelect.toString())) {
            viewModel.selectedCompanies.setValue(new ArrayList<>(single));
            refreshCompanyTab();
            showLoading();
            postRefreshEvent();
            pageNo = 1;
            loadProducts();
        }
        getBinding().companyMenu.setIsSelected(false);
        view.postDelayed(this::onCompanyPopupDismissed, 100);
    }

    /**
     * The company tag list is read only when the popup is first built; later updates to
     * companyTags do not reach the existing popup. Opening it hides the category and sort
     * dropdowns and any open area popup, so only one filter panel is visible.
     */
    private void showCompanyPopup(View anchor) {
        if (companyPopup == null) {
            //弹窗最大高度：锚点底部到内容区域底部的距离
            View heightSource = requireActivity().findViewById(android.R.id.content);
            Rect rect = new Rect();
            heightSource.getGlobalVisibleRect(rect);
            // Maximum height is the content view's bottom minus the anchor's bottom. For example,
            // 2000 and 600 give 1400 px. The Rect is reused for both measurements.
            int maxHeight = rect.bottom;
            heightSource = anchor;
            heightSource.getGlobalVisibleRect(rect);
            maxHeight -= rect.bottom;
            companyPopup = new CompanySelectPopup(requireActivity(), anchor,
                    viewModel.companyTags.getValue().tags, maxHeight);
            companyPopup.setOnSelectedListener(brands -> onCompanySelected(anchor, brands));
        }
        if (!companyPopup.isShowing()) {
            companyPopup.show(viewModel.selectedCompanies.getValue());
            getBinding().companyMenu.setIsSelected(true);
            getBinding().categoryMenu.hide(0);
            getBinding().sortMenu.hide(0);
            if (areaPopup != null) {
                areaPopup.dismiss();
            }
        }
    }

    private void onAreaPopupDismissed() {
        areaPopup.showing = false;
    }

    /**
     * Same change check and reload as company selection, comparing area names instead.
     */
    private void onAreaSelected(View view, List<ProductArea> single) {
        StringBuilder nowSelect = new StringBuilder();
        for (ProductArea tag : single) {
            nowSelect.append(tag.getName());
        }
        StringBuilder beforeSelect = new StringBuilder();
        for (ProductArea tag : viewModel.selectedAreas.getValue()) {
            beforeSelect.append(tag.getName());
        }
        if (!nowSelect.toString().equals(beforeSelect.toString())) {
            viewModel.selectedAreas.setValue(new ArrayList<>(single));
            refreshAreaTab();
            showLoading();
            postRefreshEvent();
            pageNo = 1;
            loadProducts();
        }
        getBinding().areaMenu.setIsSelected(false);
        view.postDelayed(this::onAreaPopupDismissed, 100);
    }

    /**
     * Built like the company popup, from viewModel.areas at first use. Opening it closes the
     * category and sort dropdowns and any open company popup.
     */
    private void showAreaPopup(View anchor) {
        if (areaPopup == null) {
            //弹窗最大高度：锚点底部到内容区域底部的距离
            View heightSource = requireActivity().findViewById(android.R.id.content);
            Rect rect = new Rect();
            heightSource.getGlobalVisibleRect(rect);
            int maxHeight = rect.bottom;
            heightSource = anchor;
            heightSource.getGlobalVisibleRect(rect);
            maxHeight -= rect.bottom;
            areaPopup = new AreaSelectPopup(requireActivity(), anchor,
                    viewModel.areas, maxHeight);
            areaPopup.setOnSelectedListener(areas -> onAreaSelected(anchor, areas));
        }
        if (!areaPopup.isShowing()) {
            areaPopup.show(viewModel.selectedAreas.getValue());
            getBinding().areaMenu.setIsSelected(true);
            getBinding().categoryMenu.hide(0);
            getBinding().sortMenu.hide(0);
            if (companyPopup != null) {
                companyPopup.dismiss();
            }

        }
    }

    //总数
    public int total;

    /**
     * Reuses one activity dialog until dismissLoading clears it. Filter changes call this before
     * loadProducts, and the request callbacks close it.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this.requireActivity());
        }
        loadingDialog.show(getString(StringRes.loading));
    }

    /**
     * Must run after tab is read from the arguments, because the tab code selects the adapter and
     * the layout. For the gift tab, the parent of the cl_more view is removed from the root, which
     * drops the filter bar.
     */
    public final void initViews(View v) {
        getBinding().refreshLayout.setOnRefreshListener(this);
        emptyView = v.findViewById(IdRes.empty_view);
        v.findViewById(IdRes.cl_more).setBackground(new GradientDrawable() {{
            setColor(Color.WHITE);//内部颜色
            float cornerRadius = DensityUtils.dp2px(14);
            // Radii come in pairs for the top-left, top-right, bottom-right and bottom-left
            // corners. Only the first two pairs are 14 dp.
            setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});//上方两个角为圆角
        }});
        if ("01".equals(tab.code)) {
            adapter = new GiftProductAdapter();
            ((ViewGroup) v).removeView((View) v.findViewById(IdRes.cl_more).getParent());
        } else {
            adapter = new ProductListAdapter();
        }
        getBinding().recyclerView.setAdapter(adapter);
        DividerBuilder.Builder recyclerViewDividerBuilder = new DividerBuilder.Builder(getActivity());
        recyclerViewDividerBuilder.sizeResId(ThemeDimens.divider_height).color(Color.parseColor("#F7F7F7"));
        getBinding().recyclerView.addItemDecoration(recyclerViewDividerBuilder.build());
        // Load-more and item clicks are attached here, so both work with the adapter that matches
        // the tab.
        adapter.setOnLoadMoreListener(this::loadNextPage, getBinding().recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);

        getBinding().sortMenu.initSortTab("方式", 4, Gravity.START | Gravity.CENTER_VERTICAL, false);
        getBinding().categoryMenu.initTab("类别", 3, Gravity.CENTER);
        getBinding().companyMenu.initTab("保司", 4, Gravity.END | Gravity.CENTER_VERTICAL);
        getBinding().areaMenu.initTab("区域", 3, Gravity.END | Gravity.CENTER_VERTICAL);
        getBinding().categoryMenu.setOnShowingListener(this::onCategoryMenuShown);
        getBinding().sortMenu.setOnShowingListener(this::onSortMenuShown);
        getBinding().companyMenu.setOnShowingListener(this::onCompanyMenuShown);
        // The check keeps a second pass through initViews from registering the same instance twice
        // with EventBus, which would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering with the view stops refresh and collect events from reaching a fragment that
     * no longer has views to update.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Arguments are read first because initViews needs tab. The view model comes from the
     * activity, so its filter selections survive this view and are shared with sibling fragments.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tab = getArguments().getParcelable("tab");
        firstTagId = getArguments().getString("firstTag");
        initViews(view);
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        // When new category data leaves the category menu hidden, the sort menu is centered
        // instead.
        viewModel.filterTags.observe(getViewLifecycleOwner(), new Observer<FilterTagData>() {
            @Override
            public void onChanged(FilterTagData productFilterTags) {
                getBinding().categoryMenu.setData(productFilterTags, 0);
                if (getBinding().categoryMenu.getVisibility() == View.GONE) {
                    getBinding().sortMenu.setGravity(Gravity.CENTER);
                }
            }
        });
        viewModel.sortTags.observe(getViewLifecycleOwner(), new Observer<FilterTagData>() {
            @Override
            public void onChanged(FilterTagData productFilterTags) {
                getBinding().sortMenu.setData(productFilterTags, 0);
            }
        });
        // When the company menu ends up hidden, the remaining menus are centered and the bar's
        // padding is removed.
        viewModel.companyTags.observe(getViewLifecycleOwner(), new Observer<FilterTagData>() {
            @Override
            public void onChanged(FilterTagData productFilterTags) {
                getBinding().companyMenu.setData(productFilterTags, 0);
                if (getBinding().companyMenu.getVisibility() == View.GONE) {
                    getBinding().categoryMenu.setGravity(Gravity.CENTER);
                    getBinding().sortMenu.setGravity(Gravity.CENTER);
                    getBinding().menuBar.setPadding(0, 0, 0, 0);
                }
            }
        });
        // Only the category menu gets a reset listener, so its reset affects that menu alone.
        bindMenuResetListeners(getBinding().categoryMenu);
        getBinding().categoryMenu.setOnClickListener(this::onCategoryClick);
        getBinding().categoryMenu.setOnSureClickListener(this::onCategorySure);
        // Tapping an item only toggles it. The selection is applied when the menu's confirm action
        // calls onCategorySure.
        getBinding().categoryMenu.
                setOnItemClickListener((adapter, productFilterTag, position) -> {
                    toggleTagChoice(adapter, productFilterTag, position);
                });
        getBinding().sortMenu.setOnItemClickListener(this::onSortItemClick);
        getBinding().companyMenu.
                setOnClickListener(this::showCompanyPopup);
        getBinding().areaMenu.
                setOnClickListener(this::showAreaPopup);
        // This observer is bound to the view's lifecycle, so it is removed at onDestroyView.
        viewModel.toggleChecked.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (adapter instanceof ProductListAdapter) {
                    ((ProductListAdapter) adapter).setButtonsVisible(aBoolean);
                }
            }
        });
    }


    /**
     * Posted to the default bus, so every registered instance receives it, this one included. Its
     * own needRefresh is therefore set as well.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Delivered on the main thread. It only marks the list stale, and onUserVisible performs the
     * reload and clears the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reqDataEvent(RefreshEvent event) {
        needRefresh = true;
    }
}
