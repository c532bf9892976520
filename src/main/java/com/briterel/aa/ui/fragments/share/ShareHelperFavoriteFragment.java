/*
 * Shows one tab's favorited share-helper items as a list that loads 20 items per page from the
 * collection endpoint. onViewCreated reads the tab argument, sets up the RecyclerView and adapter,
 * registers load-more, and requests page 1. Each load-more raises page before calling loadPage.
 * The page field is shared between these steps: a successful page 1 replaces the adapter data,
 * later pages append to it, and a failure steps page back. Every returned item gets isCollent set
 * to 1 before it is added.
 */
package com.briterel.aa.ui.fragments.share;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.briterel.aa.adapter.ShareHelperAdapter;
import com.briterel.aa.entry.ShareHelper;
import com.briterel.aa.entry.ShareHelperTab;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.DividerBuilder;
import unnamed.FragmentShareHelperFavoriteBinding;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.LoadingDialog;
import unnamed.StringRes;
import unnamed.ThemeDimens;

public class ShareHelperFavoriteFragment extends ViewBindingFragment<FragmentShareHelperFavoriteBinding> {
    public ShareHelperTab tab;
    public ShareHelperAdapter adapter;
    /**
     * 1-based page number sent as pageNum; it is raised before a load-more request and lowered
     * again on failure, so the next attempt retries the same page.
     */
    public int page = 1;

    /**
     * Increments before loading so the request asks for the following page, e.g. after page 1
     * shows 20 rows, load-more requests page 2.
     */
    private void loadNextPage() {
        page++;
        loadPage();
    }

    /**
     * Needs tab and adapter already set, as onViewCreated does before its call; with a non-empty
     * list no loading view is shown.
     */
    @InitialLoad
    public final void loadPage() {
        LoadingDialog dialog = null;
        // Only show the loading view when the list is still empty
        if (adapter.getData().size() == 0) {
            dialog = new LoadingDialog(requireActivity(), (ViewGroup) getView(), this);
            dialog.show(getResources().getString(StringRes.loading));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("platCode", tab.platCode);
        params.put("operateType", "2");
        params.put("pageNum", page);
        params.put("pageSize", 20);
        params.put("columnId", tab.id);
        // Effectively final copy for the callback to capture; it is null whenever the list already
        // had rows, hence the null checks below.
        LoadingDialog finalDialog = dialog;
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/assistants/collctList", params, new RequestCallback<List<ShareHelper>>(this) {
            // Shows the error only if a loading view was opened, then rolls back, e.g. a failed
            // page 3 becomes 2, while a failed page 1 stays 1.
            @Override
            public void onFailure(int requestCode, int code, String message, String data) {
                super.onFailure(requestCode, code, message, data);
                if (finalDialog != null) {
                    finalDialog.showError(message);
                }
                // Roll back the page that failed to load
                page = page > 1 ? page - 1 : 1;
            }

            @Override
            public void onSuccess(List<ShareHelper> result) {
                super.onSuccess(result);
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                // Page 1 is a fresh load, so old rows are cleared first; other pages append to
                // what is shown.
                if (page == 1) {
                    adapter.getData().clear();
                }
                for (ShareHelper item : result) {
                    item.isCollent = 1;
                }
                adapter.addData(result);
                // A full page of 20 means more may exist, so load-more stays enabled; fewer ends
                // paging. With 45 favorites pages return 20, 20 and 5, and the third calls
                // loadMoreEnd; with exactly 40 a third request returns 0 and ends it.
                if (result.size() >= 20) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
                // Checks the adapter's total, not this page's result, so an empty later page keeps
                // the rows already shown.
                if (adapter.getData().size() == 0) {
                    getBinding().recyclerView.setVisibility(View.GONE);
                    getBinding().emptyLayout.getRoot().setVisibility(View.VISIBLE);
                } else {
                    getBinding().recyclerView.setVisibility(View.VISIBLE);
                    getBinding().emptyLayout.getRoot().setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tab = requireArguments().getParcelable("tab");
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        DividerBuilder.Builder dividerBuilder = new DividerBuilder.Builder(requireContext())
                .color(Color.parseColor("#F2F2F5"))
                .marginResId(ThemeDimens.dividerMarginLeft, ThemeDimens.dividerMarginRight);
        getBinding().recyclerView.addItemDecoration(dividerBuilder.build());
        // The adapter is assigned here, before loadPage runs, because loadPage reads
        // adapter.getData() at once.
        getBinding().recyclerView.setAdapter(adapter = new ShareHelperAdapter(this, getBinding().recyclerView));
        adapter.setOnLoadMoreListener(this::loadNextPage);
        loadPage();
    }
}
