/*
 * Shows one category's products in a vertical list, using the category id, an all-categories flag
 * and a theme passed in as arguments. The list is fetched from the server whenever the fragment is
 * shown while empty. loadProducts sends the request, showList appends the result and toggles the
 * empty view, and onItemClick opens the tapped item's url. A WebsiteProductBus event for this
 * category, or any such event when the fragment is the all-categories one, empties the list, so
 * the next show loads it again. The EventBus registration is made on first visibility and dropped
 * in onDestroyView.
 */
package com.briterel.aa.ui.fragments.website;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.entry.MainTypeReady;
import com.briterel.aa.entry.WebsiteContent;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsiteProductBus;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.InitialLoad;
import unnamed.ThemeDimens;
import unnamed.WebsiteContentAdapter;
import unnamed.DividerBuilder;
import unnamed.BaseRecyclerAdapter;
import org.greenrobot.eventbus.EventBus;
import unnamed.StringRes;
import unnamed.LayoutIds;
import unnamed.ColorRes;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.IntentDataHelper;
import org.greenrobot.eventbus.Subscribe;

public class WebsiteContentFragment extends BaseFragment {

    public String categoryId;
    public String isAll;
    public WebsiteContentAdapter adapter;
    public WebsiteInfo.Theme theme;
    /**
     * Stays true until the end of the first onUserVisible. The adapter already gets the theme in
     * its constructor, so only later shows push the theme again.
     */
    public boolean firstShow = true;
    public ViewGroup container;
    public View emptyView;
    /**
     * Set while a product request is in flight and cleared on success, failure or view
     * destruction. It keeps onUserVisible from starting a second request for the same empty list.
     */
    private boolean isLoading;

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // An empty list with a known category is loaded again on every show, unless a load is
        // still pending. This includes a list emptied by onProductChanged.
        if (adapter.getData().size() == 0 && categoryId != null && !isLoading) {
            loadProducts();
        } else {
            if (!firstShow) {
                adapter.updateTheme(theme);
            }
        }
        firstShow = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.layout_product_category_content, parent, false);
    }

    public final void initViews(View view) {
        categoryId = getArguments().getString("id");
        // A missing value falls back to "0", so only an explicit "1" marks the all-categories
        // list.
        isAll = getArguments().getString("isAll","0");
        theme = getArguments().getParcelable("mTheme");
        container = view.findViewById(IdRes.loading_container);
        RecyclerView recyclerView = view.findViewById(IdRes.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new DividerBuilder.Builder(requireActivity())
                .colorResId(ColorRes.list_divider)
                .showLastDivider()
                .sizeResId(ThemeDimens.divider_height)
                .build()
        );
        adapter = new WebsiteContentAdapter(requireActivity(), theme);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(IdRes.empty_view);
        adapter.setOnItemClickListener(WebsiteContentFragment::onItemClick);
    }

    @InitialLoad
    public final void loadProducts() {
        // The blocking loading view is shown over the container only when nothing is listed yet. A
        // reload over existing rows stays silent, which is why both callbacks check the dialog for
        // null.
        LoadingDialog loadingDialog = null;
        if (adapter.getData().size() == 0) {
            loadingDialog = new LoadingDialog(requireActivity(), container, this);
            loadingDialog.show(getString(StringRes.loading_data));
        }
        isLoading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("customProductTypeId", categoryId);
        LoadingDialog finalLoadingDialog = loadingDialog;
        HttpRequester.getInstance().request(ApiConfig.a + "/app/custom/queryCustomProductByType", params, new RequestCallback2<List<WebsiteContent>>(this) {
            @Override
            public void onFailure(int code, int status, String msg, String rawJson) {
                super.onFailure(code, status, msg, rawJson);
                isLoading = false;
                if (null != finalLoadingDialog) {
                    finalLoadingDialog.showError(msg);
                }
            }

            @Override
            public void onSuccess(List<WebsiteContent> data) {
                isLoading = false;
                if (null != finalLoadingDialog) {
                    finalLoadingDialog.dismiss();
                }
                showList(data);
            }
        });
    }

    public final void showList(List<WebsiteContent> data) {
        // addData appends, so rows from an earlier load stay. onProductChanged clears the data
        // first and then calls this with an empty list only to refresh the empty view.
        adapter.addData(data);
        boolean isEmpty = adapter.getData().size() == 0;
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The all-categories list reports readiness after every result, including an empty one and
        // the refresh from onProductChanged.
        if (isAll != null && isAll.equals("1")) {
            EventBus.getDefault().post(new MainTypeReady(true));
        }

    }

    public static void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        // The clicked row's url is handed to IntentDataHelper together with the clicked view's
        // context.
        IntentDataHelper.getInstance().openUrl(view.getContext(), ((WebsiteContent) adapter.getItem(position)).url);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoading = false;
        // Pairs with the registration in onFirstUserVisible. Clearing isLoading first lets a
        // recreated view load again even if the old request never returned.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductChanged(WebsiteProductBus preview) {
        // TextUtils.equals treats two nulls as equal, so an event with no tab id matches only
        // while categoryId is also null. For example, categoryId "12" with isAll "0" reacts only
        // to tab "12", while isAll "1" reacts to every tab.
        if (TextUtils.equals(preview.getTabId(), categoryId) || (isAll != null && isAll.equals("1"))) {
            if (null != adapter) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                showList(new ArrayList<>());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews creates the adapter that onUserVisible, loadProducts and onProductChanged
        // read.
        initViews(view);
    }
}
