/*
 * Shows one tab's share-helper items as a sortable, searchable list with pull-to-refresh and
 * load-more, 20 items per page. Sort type and query key come from an enclosing ListParamsProvider,
 * found through the parent TabFragment's root; onUserVisible and onParamsChanged copy them and
 * restart at page 1. loadList posts the current filters and page and merges the results into the
 * adapter. loadSettings fetches settings and reloads the list when showSign differs from the
 * stored value. onViewCreated wires views and listeners but requests nothing itself.
 */
package com.briterel.aa.ui.fragments.share;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.adapter.ShareHelperAdapter;
import com.briterel.aa.entry.ShareHelper;
import com.briterel.aa.entry.ShareHelperSettings;
import com.briterel.aa.entry.ShareHelperTab;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.DividerBuilder;
import unnamed.FragmentShareHelperBinding;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.ListParamsProvider;
import unnamed.LoadingDialog;
import com.briterel.tab.TabFragment;
import unnamed.StringRes;
import unnamed.ThemeDimens;

public class ShareHelperFragment extends ViewBindingFragment<FragmentShareHelperBinding> implements ListParamsProvider {
    public ShareHelperTab tab;
    /**
     * 1-based page shared by refresh, parameter changes, settings changes and load-more; all but
     * load-more reset it to 1 before loadList.
     */
    public int page = 1;
    /**
     * 1 selects publish_time ordering; any other value, including the default 0, selects
     * share_times.
     */
    public int sortType;
    public String queryKey;
    /**
     * Null until the first loadSettings success, so the first response is only stored, never
     * compared.
     */
    public ShareHelperSettings settings;
    public ShareHelperAdapter adapter;

    /**
     * Reloads page 1, then forwards the pull-to-refresh to an enclosing listener if
     * findParentRefreshListener finds one, so the parent can refresh as well.
     */
    private void refreshFirstPage() {
        page = 1;
        loadList();
        SwipeRefreshLayout.OnRefreshListener refreshListener = findParentRefreshListener();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void loadNextPage() {
        page++;
        loadList();
    }

    /**
     * Returns early without a provider, which also skips loadSettings. With unchanged filters it
     * reloads only when the list is empty, keeping existing rows; otherwise it stores the new
     * filters and restarts at page 1. Settings are fetched on every other visible event.
     */
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        ListParamsProvider provider = findParentProvider();
        if (null == provider) {
            return;
        }
        // args[0]: sort type, args[1]: query key
        Object[] args = (Object[]) provider.getArgs();
        // The provider's args must hold an Integer at index 0 and a String or null at index 1, or
        // these casts fail.
        int sortType = (int) args[0];
        String queryKey = (String) args[1];
        // TextUtils.equals treats two nulls as equal, so a query that is null both times counts as
        // unchanged.
        if (this.sortType == sortType && TextUtils.equals(this.queryKey, queryKey)) {
            if (adapter.getData().size() == 0) {
                loadList();
            }
        } else {
            page = 1;
            this.sortType = sortType;
            this.queryKey = queryKey;
            loadList();
        }
        loadSettings();
    }

    /**
     * Unlike onUserVisible, this always reloads page 1, even when the values did not change.
     */
    @Override
    public void onParamsChanged() {
        ListParamsProvider provider = findParentProvider();
        if (null == provider) {
            return;
        }
        Object[] args = (Object[]) provider.getArgs();
        sortType = (int) args[0];
        queryKey = (String) args[1];
        page = 1;
        loadList();
    }

    /**
     * Compares only showSign; when it differs from the previous settings, the list restarts at
     * page 1 so the rows reflect the new value.
     */
    public final void loadSettings() {
        HttpRequester.getInstance().get(ApiConfig.a + "/api/userCarte/query/detail", null, new RequestCallback<ShareHelperSettings>() {
            @Override
            public void onSuccess(ShareHelperSettings result) {
                super.onSuccess(result);
                // Reload the list when the signature display setting changed
                if (settings != null) {
                    if (!TextUtils.equals(settings.showSign, result.showSign)) {
                        page = 1;
                        loadList();
                    }
                }
                settings = result;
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
        getBinding().recyclerView.setAdapter(adapter = createAdapter());
        getBinding().refreshLayout.setOnRefreshListener(this::refreshFirstPage);
        adapter.setOnLoadMoreListener(this::loadNextPage);
    }

    public final ListParamsProvider findParentProvider() {
        // The lookup goes through the TabFragment's root, and the root's parent fragment
        // wins over its activity. Without a holder or a matching type the result is null, and
        // callers skip their work.
        if (getParentFragment() instanceof TabFragment) {
            Fragment root = ((TabFragment) getParentFragment()).getRoot();
            Fragment parent = root.getParentFragment();
            if (parent instanceof ListParamsProvider) {
                return (ListParamsProvider) parent;
            } else if (root.getActivity() instanceof ListParamsProvider) {
                return (ListParamsProvider) root.getActivity();
            }
        }
        return null;
    }

    /**
     * Same lookup order as findParentProvider: the root's parent fragment first, then its
     * activity, else null.
     */
    public final SwipeRefreshLayout.OnRefreshListener findParentRefreshListener() {
        if (getParentFragment() instanceof TabFragment) {
            Fragment root = ((TabFragment) getParentFragment()).getRoot();
            Fragment parent = root.getParentFragment();
            if (parent instanceof SwipeRefreshLayout.OnRefreshListener) {
                return (SwipeRefreshLayout.OnRefreshListener) parent;
            } else if (root.getActivity() instanceof SwipeRefreshLayout.OnRefreshListener) {
                return (SwipeRefreshLayout.OnRefreshListener) root.getActivity();
            }
        }
        return null;
    }

    /**
     * Called once from onViewCreated; the method is public and not final, so a subclass can return
     * another ShareHelperAdapter.
     */
    public ShareHelperAdapter createAdapter() {
        return new ShareHelperAdapter(this, getBinding().recyclerView);
    }

    /**
     * Requires tab and adapter to be set, which onViewCreated does; a null queryKey is sent as is.
     */
    @InitialLoad
    public void loadList() {
        LoadingDialog dialog = null;
        // Only show the loading view when the list is still empty
        if (adapter.getData().size() == 0) {
            dialog = new LoadingDialog(requireActivity(), (ViewGroup) getView(), this);
            dialog.show(getResources().getString(StringRes.loading));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("columnId", tab.id);
        params.put("desc", sortType == 1 ? "publish_time" : "share_times");
        params.put("operateType", "2");
        params.put("pageNum", page);
        params.put("pageSize", 20);
        params.put("platCode", tab.platCode);
        params.put("queryKey", queryKey);
        LoadingDialog finalDialog = dialog;
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/assistants/list/bak", params, new RequestCallback<List<ShareHelper>>() {
            // The refresh spinner is stopped on failure too, or it would keep spinning after a
            // failed pull.
            @Override
            public void onFailure(int requestCode, int code, String message, String data) {
                super.onFailure(requestCode, code, message, data);
                if (finalDialog != null) {
                    finalDialog.showError(message);
                }
                getBinding().refreshLayout.setRefreshing(false);
                // Roll back the page that failed to load
                page = page > 1 ? page - 1 : 1;
            }

            @Override
            public void onSuccess(List<ShareHelper> result) {
                super.onSuccess(result);
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                // Page 1 replaces the current rows; any later page appends to them.
                if (page == 1) {
                    adapter.getData().clear();
                }
                adapter.addData(result);
                getBinding().refreshLayout.setRefreshing(false);
                // The threshold equals pageSize: a full page keeps load-more enabled, a short
                // page, e.g. 7 items, ends it.
                if (result.size() >= 20) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
                // Hides the whole refresh layout rather than the list alone, so the swipe gesture
                // is hidden along with it while the list is empty.
                if (adapter.getData().size() == 0) {
                    getBinding().refreshLayout.setVisibility(View.GONE);
                    getBinding().emptyLayout.getRoot().setVisibility(View.VISIBLE);
                } else {
                    getBinding().refreshLayout.setVisibility(View.VISIBLE);
                    getBinding().emptyLayout.getRoot().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns what ListParamsProvider's default getArgs returns; this fragment adds nothing of its
     * own.
     */
    @Override
    public Object getArgs() {
        return ListParamsProvider.super.getArgs();
    }
}
