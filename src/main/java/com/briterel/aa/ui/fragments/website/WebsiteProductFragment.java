/*
 * Shows and edits the products attached to one custom product type of a website: it fetches them
 * from the server and renders them through WebsiteProductAdapter. One list serves three modes.
 * Normal browsing; an edit mode where rows are ticked into selectedProducts for batch deletion;
 * and a sort mode where rows are dragged or pinned to the top and the new order is posted back.
 * Each successful add, edit, delete or reorder posts a WebsiteProductBus carrying this fragment's
 * type id, and instances for other type ids reload on receiving it. Request code 100 adds products
 * picked from the product library, and request code 101 returns an edited, new or to-be-deleted
 * item.
 */
package com.briterel.aa.ui.fragments.website;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.adapter.WebsiteProductAdapter;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.WebsiteContent;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsiteProduct;
import com.briterel.aa.entry.WebsiteProductBus;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.WebsiteChooseProductActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.InitialLoad;
import unnamed.BaseRecyclerAdapter;
import unnamed.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.StringRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.CustomDialog;
import org.greenrobot.eventbus.Subscribe;

/**
 * One onClick serves every button, telling them apart by comparing the clicked view with the
 * stored view fields, so those fields must be assigned in initViews before any click arrives.
 */
public class WebsiteProductFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Handed to the first-load LoadingDialog together with this fragment, unlike the other dialogs
     * here, which get only the activity.
     */
    public ViewGroup container;
    public RecyclerView recyclerView;
    public WebsiteProductAdapter productAdapter;

    public TextView editButton;
    public TextView deleteButton;
    public TextView selectAllButton;
    public TextView cancelButton;
    /**
     * defaultBar and sortBar are swapped whenever sort mode is entered or left, and sortEntry is
     * visible only while the list holds at least one product.
     */
    public View sortEntry, addButton, defaultBar, sortBar, sortButton, sortCancelButton, addFromLibraryButton, emptyHintView;
    /**
     * productTypeId is sent as customProductTypeId on load and add, and doubles as the tab id in
     * posted and received WebsiteProductBus events.
     */
    public String productTypeId, websiteId;
    public WebsiteInfo.Theme theme;
    /**
     * Must mirror the isChoose flags on the adapter's items; insertion order is kept, so
     * getSelectedIds lists join ids in the order rows were ticked.
     */
    public Set<WebsiteProduct> selectedProducts = new LinkedHashSet<>();
    /**
     * Holds the dialog for load, add and delete requests and is reset to null on dismissal, so a
     * second dismissLoadingDialog call does nothing.
     */
    public LoadingDialog loadingDialog = null;

    /**
     * These static forwarders expose fields and private work to the anonymous request callbacks
     * below, which call them with WebsiteProductFragment.this.
     */
    public static WebsiteProductAdapter getProductAdapter(WebsiteProductFragment fragment) {
        return fragment.productAdapter;
    }

    /**
     * The flag selects the pin-to-top path (false) or the drag path (true); i and i2 are adapter
     * positions that include the header rows.
     */
    public static void callRankProduct(WebsiteProductFragment fragment, boolean isRankByDragging, int i, int i2) {
        fragment.rankProduct(isRankByDragging, i, i2);
    }

    public static TextView getEditButton(WebsiteProductFragment fragment) {
        return fragment.editButton;
    }

    public static TextView getCancelButton(WebsiteProductFragment fragment) {
        return fragment.cancelButton;
    }

    public static View getSortEntry(WebsiteProductFragment fragment) {
        return fragment.sortEntry;
    }

    public static Set getSelectedProducts(WebsiteProductFragment fragment) {
        return fragment.selectedProducts;
    }

    public static TextView getSelectAllButton(WebsiteProductFragment fragment) {
        return fragment.selectAllButton;
    }

    public static TextView getDeleteButton(WebsiteProductFragment fragment) {
        return fragment.deleteButton;
    }

    public static void dismissLoading(WebsiteProductFragment fragment) {
        fragment.dismissLoadingDialog();
    }

    public static void applyProductList(WebsiteProductFragment fragment, List websiteContents) {
        fragment.applyProducts(websiteContents);
    }

    public static View getDefaultBar(WebsiteProductFragment fragment) {
        return fragment.defaultBar;
    }

    public static View getSortBar(WebsiteProductFragment fragment) {
        return fragment.sortBar;
    }

    public static void reloadProducts(WebsiteProductFragment fragment) {
        fragment.loadProducts();
    }

    /**
     * Read from the "isAll" argument, falling back to "0" when the argument is absent.
     */
    public String showAllFlag = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(LayoutIds.website_fragment_website_page_products, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public final void initViews(View view) {
        // getArguments() must be non-null here; the type id, theme, website id and "isAll" flag
        // all come from it.
        productTypeId = getArguments().getString("id");
        theme = getArguments().getParcelable("Theme");
        websiteId = getArguments().getString("WebsiteId");
        showAllFlag = getArguments().getString("isAll", "0");
        container = view.findViewById(IdRes.root_container);
        recyclerView = view.findViewById(IdRes.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter receives this fragment, the theme, the website id and the RecyclerView
        // itself.
        productAdapter = new WebsiteProductAdapter(this, theme, websiteId, recyclerView);
        recyclerView.setAdapter(productAdapter);

        // 条目动画时长设为 0
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // With a zero change duration, a row refreshed by notifyItemChanged, such as a toggled
        // tick, is redrawn at once instead of cross-fading.
        animator.setChangeDuration(0);

        addFromLibraryButton = view.findViewById(IdRes.btn_add_from_products);
        emptyHintView = view.findViewById(IdRes.tv_empty_hint);

        addFromLibraryButton.setOnClickListener(this);
        // Shown by the adapter in place of rows when its data is empty, pushed down 30dp from the
        // top of the list area.
        View emptyView = View.inflate(getActivity(), LayoutIds.adapter_common_empty_page, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.topMargin = DensityUtils.dp2px(getActivity(), 30);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setVisibility(View.VISIBLE);
        productAdapter.setEmptyView(emptyView);

        productAdapter.setUseEmpty(true);
        productAdapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
                // position indexes the adapter's data without header rows, which is why the header
                // count is added back before notifying or ranking.
                WebsiteProduct item = productAdapter.getData().get(position);
                if (productAdapter.isSortMode()) {
                    // In sort mode only the drag handle reacts, and a tap on it pins the row to
                    // the top; row 0 is skipped since it is already first.
                    if (view.getId() == IdRes.iv_drag && position != 0) {
                        int pHeaderCount = productAdapter.getHeaderLayoutCount();
                        // With one header row and a tap on data row 3, rankProduct moves adapter
                        // position 4 to position 1.
                        callRankProduct(WebsiteProductFragment.this, false, position + pHeaderCount, pHeaderCount);
                    }
                    return;
                }

                // Outside sort mode a tap toggles the tick, keeping the set and the item's
                // isChoose flag in step.
                if (item.isChoose) {
                    selectedProducts.remove(item);
                } else {
                    selectedProducts.add(item);
                }
                item.isChoose = !item.isChoose;
                productAdapter.notifyItemChanged(position + productAdapter.getHeaderLayoutCount());

                // Select-all looks pressed only when every row is ticked; the delete label shows
                // the current count, e.g. 删除(2) after two taps.
                selectAllButton.setSelected(selectedProducts.size() == productAdapter.getData().size());
                deleteButton.setText(String.format("删除(%s)", selectedProducts.size()));
            }
        });
        // The adapter has already moved the row during the drag, so the drag path only posts the
        // new order.
        productAdapter.setOnRankListener(new WebsiteProductAdapter.OnRankListener() {
            @Override
            public void onRank(int fromP, int toP) {
                callRankProduct(WebsiteProductFragment.this, true, fromP, toP);
            }
        });

        editButton = view.findViewById(IdRes.tv_edit);
        deleteButton = view.findViewById(IdRes.tv_remove);
        selectAllButton = view.findViewById(IdRes.tv_turn_all);
        cancelButton = view.findViewById(IdRes.tv_cancel);

        sortEntry = view.findViewById(IdRes.btn_edit_sort);


        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        defaultBar = view.findViewById(IdRes.clayout_page_item_top_bar);
        sortButton = defaultBar.findViewById(IdRes.clayout_edit);
        sortButton.setOnClickListener(this);

        addButton = defaultBar.findViewById(IdRes.clayout_add);
        addButton.setOnClickListener(this);

        sortBar = view.findViewById(IdRes.clayout_sort_bar);
        sortCancelButton = sortBar.findViewById(IdRes.clayout_cancel);

        ImageView sortIcon = sortCancelButton.findViewById(IdRes.iv_item_set_sort);
        TextView sortText = sortCancelButton.findViewById(IdRes.tv_item_set_sort);
        // Each data change re-evaluates whether sorting is possible, so the sort controls follow
        // loads, deletions and additions.
        productAdapter.setOnDataChangedListener(() -> updateSortState(sortIcon, sortText));
    }

    private void updateSortState(ImageView icon, TextView text) {
        // With no products the sort-bar button is greyed and its click listener removed, and the
        // sort entry is hidden; with products it turns blue and clickable again.
        if (productAdapter.getData().size() == 0) {
            icon.setColorFilter(Color.parseColor("#dddddd"));
            text.setTextColor(Color.parseColor("#dddddd"));
            sortCancelButton.setOnClickListener(null);
            sortEntry.setVisibility(View.GONE);
        } else {
            icon.setColorFilter(Color.parseColor("#1C97FE"));
            text.setTextColor(Color.parseColor("#1C97FE"));
            sortCancelButton.setOnClickListener(this);
            sortEntry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Registration happens on the first visible moment and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Only an empty list triggers the first fetch; later refreshes arrive through bus events
        // or explicit reloads.
        if (productAdapter.getData().size() == 0) {
            loadProducts();
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Each time the fragment becomes visible it leaves edit mode and drops all ticks, so a
        // half-finished selection never survives a tab switch.
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        selectAllButton.setSelected(false);
        deleteButton.setText("删除(0)");
        clearSelection();
        productAdapter.setChooseHidden(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductChanged(WebsiteProductBus event) {
        // This fragment posts its own type id after every change, so its own events are skipped
        // and only changes made from other tabs cause a reload.
        if (!TextUtils.equals(event.getTabId(), productTypeId)) {
            loadProducts();
        }
    }

    private void deleteSelected(DialogInterface dialogInterface, int which) {
        // Runs from the confirmation dialog's positive button and sends the comma-joined join ids
        // of every ticked product in one request.
        dialogInterface.dismiss();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show(getActivity().getString(StringRes.tip_deleting));
        Map<String, Object> arr = new HashMap<>();
        arr.put("websiteId", websiteId);
        // getSelectedIds yields an empty string when nothing is ticked; the delete button refuses
        // to open the confirmation in that case.
        arr.put("id", getSelectedIds());

        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/custom/deleteCustomProductTypeJoin@@apiPermissionCode:APP_MICROSTORE_DECORATE", arr, new RequestCallback3<BCD<Object>>(this) {
            @Override
            public void onFailure(int code, int subCode, String errMsg, BCD<Object> resultBCD) {
                super.onFailure(code, subCode, errMsg, resultBCD);
                dismissLoading(WebsiteProductFragment.this);
                // The server's message is preferred when a result body came back; otherwise the
                // transport error text is shown.
                showToast(resultBCD != null ? resultBCD.getMessage() : errMsg);
            }

            @Override
            public void onSuccess(BCD<Object> result) {
                dismissLoading(WebsiteProductFragment.this);
                List<WebsiteProduct> list = getProductAdapter(WebsiteProductFragment.this).getData();
                // The deleted rows are removed locally instead of reloading, relying on
                // WebsiteProduct identity matching between the list and the set.
                list.removeAll(getSelectedProducts(WebsiteProductFragment.this));
                getSelectedProducts(WebsiteProductFragment.this).clear();
                getDeleteButton(WebsiteProductFragment.this).setText(String.format("删除(%s)", 0));
                // When the list becomes empty, edit mode is left and the sort entry hidden, since
                // there is nothing left to select or order.
                if (list.size() == 0) {
                    getEditButton(WebsiteProductFragment.this).setVisibility(View.VISIBLE);
                    getDeleteButton(WebsiteProductFragment.this).setVisibility(View.GONE);
                    getSelectAllButton(WebsiteProductFragment.this).setVisibility(View.GONE);
                    getCancelButton(WebsiteProductFragment.this).setVisibility(View.GONE);
                    getSortEntry(WebsiteProductFragment.this).setVisibility(View.GONE);
                }
                getProductAdapter(WebsiteProductFragment.this).notifyDataSetChanged();

                Toast.makeText(requireContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                // Other tabs showing the same website reload on this event; this fragment ignores
                // it because its list is already updated.
                notifyProductChanged();
            }
        });
    }

    public static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    public final void clearSelection() {
        // Flags are cleared before the set is emptied; otherwise the items would keep rendering as
        // ticked with no entry in selectedProducts.
        for (WebsiteProduct item : selectedProducts) {
            item.isChoose = false;
        }
        selectedProducts.clear();
    }

    public final void showDeleteConfirm() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        // Cancel only closes the dialog; confirm closes it and starts the deletion request.
        builder.setMessage("确定删除？").setNegativeButton(getActivity().getString(StringRes.cancel), (dialog, which) -> dismissDialog(dialog, which)).
                setPositiveButton(getActivity().getString(StringRes.confirm), (dialog, which) -> {
                    deleteSelected(dialog, which);
                });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or one returning no data changes nothing.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // The library picker returns the chosen product ids as a string list under
                // "ProductBean".
                ArrayList<String> selectedIds = data.getStringArrayListExtra("ProductBean");
                addProducts(selectedIds);
                break;
            case 101:
                // A position of -1, the default when the extra is missing, means the detail screen
                // created a new item rather than edited an existing one.
                int position = data.getIntExtra("callback_position", -1);
                boolean delete = data.getBooleanExtra("callback_delete", false);
                WebsiteContent content = data.getParcelableExtra("callback_data");
                // Existing items are either deleted, through the normal confirmation, or replaced
                // in place; new items are inserted at index 0, the top of the list.
                if (position >= 0) {
                    // 已有条目：删除或修改
                    if (delete) {
                        // A delete requested from the item's detail screen reuses the bulk delete
                        // path: the item becomes the only ticked entry and goes through the same
                        // confirmation.
                        clearSelection();
                        WebsiteProduct target = productAdapter.getData().get(position);
                        target.isChoose = true;
                        selectedProducts.add(target);
                        selectAllButton.setSelected(selectedProducts.size() == productAdapter.getData().size());
                        deleteButton.setText(String.format("删除(%s)", selectedProducts.size()));
                        productAdapter.notifyDataSetChanged();
                        showDeleteConfirm();
                    } else {
                        // The returned content replaces the row at the same data index, and the
                        // notify call adds the header count to reach the adapter position.
                        productAdapter.getData().set(position, new WebsiteProduct(content));
                        productAdapter.notifyItemChanged(position + productAdapter.getHeaderLayoutCount());
                        notifyProductChanged();
                    }
                } else {
                    // 添加
                    productAdapter.addData(0, new WebsiteProduct(content));
                    notifyProductChanged();
                }
                break;
        }
    }

    public final void dismissLoadingDialog() {
        // Safe to call repeatedly or with no dialog showing, because the field is nulled after the
        // first dismissal.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @InitialLoad
    public final void loadProducts() {
        // The blocking dialog appears only when the list is empty, so reloading a populated list
        // keeps the current rows on screen until the response replaces them.
        if (productAdapter.getData().size() == 0) {
            // A dialog still open from an earlier request is closed first, because overwriting the
            // field would leave it showing with no reference to dismiss it.
            if (loadingDialog != null) {
                dismissLoadingDialog();
            }
            loadingDialog = new LoadingDialog(requireActivity(), container, this);
            loadingDialog.show(getString(StringRes.tip_loading));
        }

        Map<String, Object> arr = new HashMap<>();
        arr.put("customProductTypeId", productTypeId);
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/custom/queryCustomProductByType", arr, new RequestCallback2<List<WebsiteContent>>(this) {
            @Override
            public void onFailure(int code, int subCode, String errMsg, String resultJsonStr) {
                super.onFailure(code, subCode, errMsg, resultJsonStr);
                dismissLoading(WebsiteProductFragment.this);
            }

            @Override
            public void onSuccess(List<WebsiteContent> result) {
                dismissLoading(WebsiteProductFragment.this);
                // A successful response replaces the whole list and resets selection state through
                // applyProducts.
                applyProductList(WebsiteProductFragment.this, result);
            }
        });
    }

    public final void addProducts(List<String> selectedIds) {
        // An empty or null pick is ignored, which also guarantees the id builder below ends with a
        // comma that can be trimmed.
        if (selectedIds == null || selectedIds.size() == 0)
            return;
        loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.show("添加中...");
        Map<String, Object> arr = new HashMap<>();
        arr.put("customProductTypeId", productTypeId);
        arr.put("websiteId", websiteId);
        StringBuilder builder = new StringBuilder(20);
        for (String id : selectedIds) {
            builder.append(id)
                    .append(",");
        }
        // Drops the trailing comma, so ids "12" and "15" are sent as "12,15".
        builder.delete(builder.length() - 1, builder.length());
        arr.put("productIds", builder.toString());
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/custom/updateCustomProductTypeJoin@@apiPermissionCode:APP_MICROSTORE_DECORATE", arr, new RequestCallback<List<WebsiteContent>>(this) {
            @Override
            public void onFailure(int code, int subCode, String errMsg, String resultJsonStr) {
                dismissLoading(WebsiteProductFragment.this);
                showToast(errMsg);
            }

            @Override
            public void onSuccess(List<WebsiteContent> result) {
                dismissLoading(WebsiteProductFragment.this);
                // The added products are fetched again with the full list instead of being merged
                // from the response.
                reloadProducts(WebsiteProductFragment.this);
                notifyProductChanged();
            }
        });
    }

    public final void applyProducts(List<WebsiteContent> websiteContents) {
        // A fresh list invalidates any ticks, so the set, select-all state and delete count are
        // reset before the data is swapped.
        selectedProducts.clear();
        selectAllButton.setSelected(false);
        deleteButton.setText("删除(0)");
        sortEntry.setVisibility(websiteContents.size() > 0 ? View.VISIBLE : View.GONE);
        // makeWebsiteProduct converts the server contents into adapter rows; setNewData then fires
        // the data-changed listener that updates the sort controls.
        productAdapter.setNewData(WebsiteProduct.makeWebsiteProduct(websiteContents));
    }

    @Override
    public void onClick(View v) {
        if (v == sortButton) {
            // Entering sort mode swaps the normal top bar for the sort bar; the sort bar's cancel
            // button reverses both steps.
            productAdapter.setSortMode(true);
            defaultBar.setVisibility(View.GONE);
            sortBar.setVisibility(View.VISIBLE);
        } else if (v == addButton) {
            // 添加按钮点击不做处理
        } else if (v == addFromLibraryButton) {
            // 打开从产品库添加Activity
            Intent intent = new Intent(getContext(), WebsiteChooseProductActivity.class);
            intent.putExtra("customProductTypeId", productTypeId);
            intent.putExtra("title", "从我的产品库添加");
            startActivityForResult(intent, 100);
        } else if (v == sortCancelButton) {
            sortBar.setVisibility(View.GONE);
            defaultBar.setVisibility(View.VISIBLE);
            productAdapter.exitSortMode();
        } else if (v == editButton) {
            // Edit mode shows cancel, delete and select-all in place of the edit button and
            // reveals the tick boxes on each row.
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            productAdapter.setChooseHidden(false);
        } else if (v == cancelButton) {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            selectAllButton.setSelected(false);
            deleteButton.setText("删除(0)");
            clearSelection();
            productAdapter.setChooseHidden(true);
        } else if (v == deleteButton) {
            if (selectedProducts.size() == 0) {
                return;
            }
            showDeleteConfirm();
        } else if (v == selectAllButton) {
            if (productAdapter.getData().size() == 0) {
                return;
            }
            // Select-all toggles: with all 5 of 5 rows ticked it clears every tick, and with 3 of
            // 5 it ticks all 5.
            if (selectedProducts.size() == productAdapter.getData().size()) {
                selectedProducts.clear();
                for (WebsiteProduct item : productAdapter.getData()) {
                    item.isChoose = false;
                }
            } else {
                selectedProducts.clear();
                for (WebsiteProduct item : productAdapter.getData()) {
                    item.isChoose = true;
                    selectedProducts.add(item);
                }
            }
            selectAllButton.setSelected(selectedProducts.size() == productAdapter.getData().size());
            productAdapter.notifyDataSetChanged();
            deleteButton.setText(String.format("删除(%s)", selectedProducts.size()));
        }
    }

    public final void rankProduct(boolean isRankByDragging, int fromP, int toP) {
        // A list of fewer than two products has no order to change, which also keeps the id
        // builder below non-empty.
        if (productAdapter.getData().size() < 2) {
            showToast("两条以上产品才可排序");
            return;
        }
        // The pin path moves the row itself here; the drag path arrives with the adapter already
        // reordered.
        if (!isRankByDragging) {
            productAdapter.moveItem(fromP, toP);
        }
        // The full current order of join ids is sent, e.g. rows with join ids 4, 9 and 2 post
        // "4,9,2" after the trailing comma is dropped.
        StringBuilder builder = new StringBuilder(60);
        for (WebsiteProduct websiteContent : productAdapter.getData()) {
            builder.append(websiteContent.joinId)
                    .append(",");
        }
        builder.delete(builder.length() - 1, builder.length());
        // This dialog is a local variable, not the loadingDialog field, so dismissLoadingDialog
        // never closes it; only the callbacks below do.
        LoadingDialog loading = new LoadingDialog(requireActivity());
        loading.show(getString(StringRes.tip_add_from_dragging));
        Map<String, Object> args = new HashMap<>();
        args.put("websiteId", websiteId);
        args.put("ids", builder.toString());
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/custom/rankCustomProduct@@apiPermissionCode:APP_MICROSTORE_DECORATE",
                args, new RequestCallback3<BCD<String>>(this) {

                    @Override
                    public void onSuccess(BCD<String> result) {
                        loading.dismiss();
                        // After success the fragment stays in sort mode with the sort bar visible,
                        // so several reorders can be made in a row.
                        productAdapter.setSortMode(true);
                        defaultBar.setVisibility(View.GONE);
                        sortBar.setVisibility(View.VISIBLE);
                        showToast(isRankByDragging ? "修改排序成功" : "置顶成功");
                        notifyProductChanged();
                    }

                    @Override
                    public void onFailure(int code, int subCode, String errMsg, BCD<String> resultBCD) {
                        super.onFailure(code, subCode, errMsg, resultBCD);
                        loading.dismiss();
                        // The move is undone by moving the row back from toP to fromP, returning
                        // the list to the order the server still holds.
                        productAdapter.moveItem(toP, fromP);
                        if (isRankByDragging)
                            productAdapter.notifyDataSetChanged();
                        // The failure text comes from the result's data field when present,
                        // otherwise from the transport error.
                        showToast(resultBCD != null && resultBCD.data != null ? resultBCD.data : errMsg);
                    }
                });
    }

    public final String getSelectedIds() {
        // Join ids are joined in tick order with commas; ids 7 then 3 give "7,3", and no ticks
        // gives an empty string.
        if (selectedProducts.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (WebsiteProduct data : selectedProducts) {
                builder.append(data.joinId).append(",");
            }
            return builder.substring(0, builder.length() - 1);
        }
        return "";
    }

    public void notifyProductChanged() {
        // The event carries this tab's type id, so onProductChanged in this same instance ignores
        // it while other subscribed tabs reload.
        EventBus.getDefault().post(new WebsiteProductBus(productTypeId));
    }
}
