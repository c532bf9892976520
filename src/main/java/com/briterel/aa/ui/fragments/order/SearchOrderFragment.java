/*
 * Provides a keyword search over the user's orders with paged results. Each text change restarts a
 * 500 ms timer, and when it fires, searchRunnable passes the trimmed input to search(), which
 * queries page 1 only when the keyword differs from the last one. queryOrders posts keywords,
 * pageNo and pageSize 20, then fills the adapter; scrolling to the end calls loadMore for the next
 * page. The shared fields keyword and pageNo let the success callback drop responses that no
 * longer match the current query. The keyboard search action skips the timer and forces a query.
 */
package com.briterel.aa.ui.fragments.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.entry.OrderInfo;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.OrderDetailsActivity;

import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.ColorRes;
import unnamed.DividerBuilder;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.OrderListAdapter;
import unnamed.ThemeDimens;

public class SearchOrderFragment extends BaseFragment implements TextWatcher, TextView.OnEditorActionListener {

    public EditText searchInput;
    public ViewGroup clearLayout;
    public View normalView;
    public View loadingView;
    public OrderAdapter adapter;
    public RecyclerView recyclerView;
    public View emptyView;

    /**
     * Holds the last keyword actually queried and is reset to "" when the input is cleared or the
     * keyboard search fires, so the same text can be requested again.
     */
    public String keyword;
    /**
     * The 1-based page of the current query; loadMore raises it and a failed request rolls it
     * back.
     */
    public int pageNo = 1;

    /**
     * Reads the input when it runs, not when it was scheduled, so only the final text of a typing
     * burst is used.
     */
    public final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            final String key = searchInput.getText().toString().trim();
            search(key);
        }
    };

    public final Handler handler = new Handler();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        return inflater.inflate(LayoutIds.fragment_search_order, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);

        initViews(view);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending search from running after the views it reads are gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Every edit restarts the 500 ms timer, so only the last edit in a burst reaches
            // search().
            scheduleSearch(s);
    }

    @Override
    public void afterTextChanged(final Editable editable) {
            // Non-empty input switches to the loading view at once, before the delayed search
            // fires.
            updateClearVisibility();
    }

    public final Map<String, Object> buildParams(final String keywords) {
        final ArrayMap<String, Object> params = new ArrayMap<>();
        // This page size matches the 20-item threshold in onSuccess that decides whether more
        // pages may exist.
        params.put("pageSize", 20);
        params.put("pageNo", pageNo);
        params.put("keywords", keywords);
        return params;
    }

    public final void initViews(final View rootView) {
        searchInput = (EditText) rootView.findViewById(IdRes.search_input);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        normalView = rootView.findViewById(IdRes.search_normal);
        loadingView = rootView.findViewById(IdRes.search_loading);
        clearLayout = (ViewGroup) rootView.findViewById(IdRes.clear_layout);
        // Clearing the text runs the watchers: updateClearVisibility hides the button and resets
        // keyword, and search("") does nothing.
        clearLayout.setOnClickListener(v -> searchInput.setText(""));
        emptyView = rootView.findViewById(IdRes.empty_view);

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        final DividerBuilder.Builder builder = new DividerBuilder.Builder(requireContext());
        builder.skip(0, 1).sizeResId(ThemeDimens.divider_height).colorResId(ColorRes.divider_color);
        recyclerView.addItemDecoration(builder.build());
        adapter = new OrderAdapter(0x1);
        recyclerView.setAdapter(adapter);

        // Triggered when the list scrolls to its end, and it keeps querying the stored keyword.
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);
        rootView.findViewById(IdRes.back).setOnClickListener(this::onBackClick);
    }

    public final void updateClearVisibility() {
        // The check runs on trimmed text, so input of only spaces counts as empty.
        if (searchInput.getText().toString().trim().equals("")) {
            clearLayout.setVisibility(View.GONE);
            setLoading(false);
            this.keyword = "";
        } else {
            clearLayout.setVisibility(View.VISIBLE);
            setLoading(true);
        }
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            normalView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            normalView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public final void scheduleSearch(final CharSequence s) {
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500);
    }

    /**
     * Example: "abc" is queried; typing "abc " trims to "abc", which equals keyword, so no request
     * is sent and only the loading view is cleared. A new keyword resets to page 1.
     */
    public final void search(final String k) {
        if (!"".equals(k))
        {
            if (!TextUtils.equals(this.keyword, k)) {
                this.keyword = k;
                pageNo = 1;
                queryOrders(k);
            } else setLoading(false);
        }
    }

    private void loadMore() {
        pageNo += 1;
        // Uses the stored keyword rather than the current input, so later pages match what is
        // already listed.
        queryOrders(keyword);
    }

    private void onItemClick(final BaseRecyclerAdapter adapter, final View view, final int position) {
        // The position indexes the adapter's own data list. An order with a policyNo also passes
        // it as "id2" along with activityType 1.
        final OrderInfo item = (OrderInfo) this.adapter.getData().get(position);
        Intent intent = new Intent(requireContext(), OrderDetailsActivity.class);
        intent.putExtra("id", item.orderNo);

        if (!TextUtils.isEmpty(item.policyNo)) {
            intent.putExtra("id2", item.policyNo);
            intent.putExtra("activityType", 1);
        }

        startActivity(intent);
    }

    private void onBackClick(final View view) {
        getActivity().finish();
    }

    @InitialLoad
    public final void queryOrders(final String keyword) {
        // The page is captured when the request is sent so onSuccess can tell whether the response
        // is stale.
        final int requestedPage = pageNo;
        HttpRequester.getInstance()
                .post(ApiConfig.a + "/app/order/queryMyOrders",
                        buildParams(keyword), new RequestCallback<java.util.List<OrderInfo>>(this) {
                            @Override
                            public void onFailure(final int type, int responseCode, final String message, final String errorData) {
                                super.onFailure(type, responseCode, message, errorData);
                                setLoading(false);
                                // Rolls back the page that failed, for example 3 to 2, so the next
                                // loadMore asks for 3 again; it never drops below 1.
                                pageNo = pageNo > 1 ? pageNo - 1 : 1;
                                final LoadingDialog dialog = null;
                                if (dialog != null) {
                                    dialog.showError(message);
                                } else {
                                    adapter.loadMoreFail();
                                }
                                showToast(message);
                            }

                            @Override
                            public void onSuccess(final java.util.List<OrderInfo> list) {
                                super.onSuccess(list);
                                // Here keyword is the request's own parameter. Example: "ab" is
                                // sent, then "abc" becomes the field value, so the late "ab"
                                // response is dropped.
                                if (requestedPage != pageNo || !TextUtils.equals(keyword, SearchOrderFragment.this.keyword)) {
                                    return;
                                }
                                setLoading(false);
                                final LoadingDialog dialog = null;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Page 1 replaces the list and later pages are appended to it.
                                if (pageNo == 1) {
                                    adapter.getData().clear();
                                }
                                adapter.addData(list);
                                // A full page of 20 means more may follow; fewer ends load-more.
                                if (list.size() >= 20) {
                                    adapter.loadMoreComplete();
                                } else {
                                    adapter.loadMoreEnd();
                                }

                                // The empty view shows only when the whole list is empty, not just
                                // the latest page.
                                if (adapter.getData().size()==0) emptyView.setVisibility(View.VISIBLE);
                                else emptyView.setVisibility(View.GONE);
                            }
                        });
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {
        // Handles both the keyboard's search action and a hardware search key.
        if ((i == EditorInfo.IME_ACTION_SEARCH) ||
                (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            handler.removeCallbacks(searchRunnable);
            // Resetting keyword makes search() query even when the text equals the last query, and
            // updateClearVisibility shows the loading view before the immediate run.
            keyword = "";
            updateClearVisibility();
            searchRunnable.run();
            hideSoftInput(searchInput);
            return true;
        }
        return false;
    }

    public static class OrderAdapter extends OrderListAdapter {

        public OrderAdapter(final int type) {
        }
    }
}
