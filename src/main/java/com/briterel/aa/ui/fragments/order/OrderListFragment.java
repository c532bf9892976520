/*
 * Shows one paged list of orders for a fixed content type and optional filter, with a header of
 * totals for the same query and date range. Each load posts the query, and on success posts the
 * same parameters to the statistics endpoint; rows and totals are shown only when both requests
 * succeed. The fields pageNo, requestSeq, loadMode and forceRefresh are shared between the load
 * paths (first show, pull-to-refresh, load-more, date change) and the asynchronous callbacks,
 * which is why page-1 loads are tagged with a sequence number. The first page of rows, the totals,
 * the dates and the account index are saved with the instance and restored without a request.
 */
package com.briterel.aa.ui.fragments.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.entry.OrderInfo;
import com.briterel.aa.entry.OrderStatistics;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingFragment;
import com.briterel.aa.ui.activities.OrderDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.ColorRes;
import unnamed.DateFormatter;
import unnamed.DividerBuilder;
import unnamed.FragmentOrderListBinding;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.OrderListAdapter;
import unnamed.OrderListHeaderBinding;
import unnamed.StringRes;
import com.briterel.tab.TabFragment;
import unnamed.ThemeDimens;
import unnamed.BaseRecyclerAdapter;

public class OrderListFragment extends ViewBindingFragment<FragmentOrderListBinding>
        implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Page the next request asks for; nextPage raises it and a failed load lowers it again, never
     * below 1.
     */
    public int pageNo = 1;
    public int contentType = 0;
    public String filter;
    public OrderListAdapter adapter;
    /**
     * Both default to now, and a new page moves startTime back one month in onViewCreated.
     */
    public long startTime = System.currentTimeMillis();
    public long endTime = System.currentTimeMillis();
    /**
     * Set only by pull-to-refresh so the next load skips the loading dialog when rows are shown;
     * that load clears it.
     */
    public boolean forceRefresh;
    /**
     * Sent to the parent's account menu on visibility, and restored as -1 when it is missing from
     * saved state.
     */
    public int accountIndex = 0;
    public OrderListHeaderBinding headerBinding;
    /**
     * Last totals shown, kept so onSaveInstanceState can store them.
     */
    public OrderStatistics statistics;
    // 1: first load with the full-screen loading view, 2: reload shown over the existing list
    public int loadMode = 1;
    // Advanced by every page-1 load, so responses that belong to an earlier query are dropped.
    private int requestSeq;

    @Override
    public void onFirstUserVisible()
    {
        super.onFirstUserVisible();
        // The adapter is created in onViewCreated but attached to the list only here, on first
        // visibility.
        getBinding().recyclerView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible()
    {
        super.onUserVisible();
        // Walks up to the order screen: the parent is a tab fragment, and the parent of its root
        // is OrderFragment, so the casts hold only when the page sits in that tab tree. The shared
        // calendar and account menu then show this page's own range and account.
        TabFragment tabFragment = (TabFragment) getParentFragment();
        OrderFragment orderFragment = (OrderFragment) tabFragment.getRoot().getParentFragment();
        orderFragment.setCalendarRange(startTime, endTime);
        orderFragment.selectAccountTab(accountIndex);

        // Loads only while the list is empty, so returning to a tab keeps its rows.
        if (adapter.getData().size() == 0)
            loadOrders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("CONTENT_TYPE", contentType);
        outState.putString("filter", filter);
        outState.putLong("save_time_start", startTime);
        outState.putLong("save_time_end", endTime);
        outState.putInt("save_account", accountIndex);
        outState.putParcelable("save_statistics", statistics);
        // Saves at most the first 20 rows, the size of one page; for example, 45 loaded rows are
        // saved as 20.
        if (adapter.getData().size() > 20)
        {
            outState.putParcelableArrayList("save_content",
                    new ArrayList<>(adapter.getData().subList(0, 20)));
        }
        else
        {
            outState.putParcelableArrayList("save_content",
                    new ArrayList<>(adapter.getData()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        OrderStatistics savedStatistics = null;
        ArrayList<OrderInfo> orderInfos = null;
        // Saved state wins over the arguments, so a restored page keeps its dates and filter.
        if (savedInstanceState != null)
        {
            contentType = savedInstanceState.getInt("CONTENT_TYPE");
            filter = savedInstanceState.getString("filter", null);
            startTime = savedInstanceState.getLong("save_time_start", System.currentTimeMillis());
            endTime = savedInstanceState.getLong("save_time_end", System.currentTimeMillis());
            accountIndex = savedInstanceState.getInt("save_account", -1);
            savedStatistics = savedInstanceState.getParcelable("save_statistics");
            orderInfos = savedInstanceState.getParcelableArrayList("save_content");
        }
        else
        {
            contentType = getArguments().getInt("CONTENT_TYPE");
            filter = getArguments().getString("filter", null);

            // A new page covers the last month up to now.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);
            startTime = calendar.getTimeInMillis();
        }

        initList(view);

        // Rows and totals are restored only when both were saved; otherwise the list stays empty
        // and onUserVisible loads it.
        if (savedInstanceState != null && savedStatistics != null && orderInfos != null)
        {
            bindStatistics(savedStatistics);
            showOrders(orderInfos);
        }
    }

    public final void initList(View view)
    {
        getBinding().refreshLayout.setOnRefreshListener(this);
        getBinding().refreshLayout.setRefreshing(false);
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(
                requireContext()
        ));
        DividerBuilder.Builder builder = new DividerBuilder.Builder(requireContext());

        if (contentType == 1 || contentType == 2)
            builder.skip(0, 1);
        getBinding().recyclerView.addItemDecoration(builder
                .skip(0, 1)
                .sizeResId(ThemeDimens.dividerSize)
                .colorResId(ColorRes.divider)
                .build());
        // The header row holding the totals is added to the adapter before any data.
        adapter = new OrderListAdapter();
        View headerLayout = getLayoutInflater().inflate(LayoutIds.orderListHeader,
                null);
        headerBinding = OrderListHeaderBinding.bind(headerLayout);
        adapter.addHeaderView(headerLayout);
        // Scrolling to the end calls nextPage, and clicking a row opens its details.
        adapter.setOnLoadMoreListener(this::nextPage,
                getBinding().recyclerView);
        adapter.setOnItemClickListener(this::openOrderDetail);

        // Types 2 and 3 show the amount block and make the fee line INVISIBLE, which keeps its
        // space; other types drop the amount block and show the fee line.
        if (contentType == 2 || contentType == 3)
        {
            headerBinding.amountLayout.setVisibility(View.VISIBLE);
            headerBinding.totalFeeText.setVisibility(View.INVISIBLE);
        }
        else
        {
            headerBinding.amountLayout.setVisibility(View.GONE);
            headerBinding.totalFeeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raises the page before loading; if the load fails, the failure handlers step it back.
     */
    private void nextPage()
    {
        ++pageNo;
        loadOrders();
    }

    @Override
    public void onRefresh()
    {
        pageNo = 1;
        forceRefresh = true;
        loadOrders();
    }

    /**
     * Called from the parent's calendar; restarts at page 1 but keeps the old rows until the new
     * page arrives and showOrders replaces them.
     */
    public void setTimeRange(long startTime, long endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;

        pageNo = 1;
        loadOrders();
    }

    @InitialLoad
    public final void loadOrders()
    {
        LoadingDialog loadingDialog;
        // Picks the loading UI. An empty list gets the full-screen loading view over contentLayout
        // (mode 1), and a non-forced page-1 reload with rows shown gets a dialog (mode 2).
        // Pull-to-refresh and load-more get none, so their failures go to adapter.loadMoreFail.
        if (adapter.getData().size() == 0)
        {
            loadingDialog = new LoadingDialog(getActivity(), getBinding().contentLayout, this);
            loadingDialog.show(getString(StringRes.loadingMessage));
            loadMode = 1;
        }
        else if (pageNo == 1 && !forceRefresh)
        {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show(getString(StringRes.loadingMessage));
            loadMode = 2;
        }
        else
        {
            loadingDialog = null;
        }
        // Cleared before the request is sent, so only this one load is affected.
        forceRefresh = false;
        // Page-1 loads take a new sequence number, while later pages reuse the current one.
        // Example: page 2 is in flight with seq 3, the date changes and page 1 goes out with seq
        // 4; when page 2 answers, 3 != 4 and its rows are dropped.
        final int seq = pageNo == 1 ? ++requestSeq : requestSeq;
        // Captured because pageNo may change before the response arrives; showOrders needs the
        // page this request asked for.
        final int requestPage = pageNo;
        HttpRequester.getInstance().postJson(ApiConfig.a +
                        "/app/order/queryMyOrders", buildQueryParams(),
                new RequestCallback<ArrayList<OrderInfo>>(this)
                {
                    @Override
                    public void onFailure(int code, int message0, String message, String errorMessage)
                    {
                        super.onFailure(code, message0, message, errorMessage);
                        // Undoes nextPage: a failed page 3 request sets pageNo back to 2, and page
                        // 1 stays 1.
                        pageNo = pageNo > 1 ? pageNo - 1 : 1;
                        if (loadingDialog != null)
                        {
                            // Mode 2 only closes the dialog; mode 1 turns the loading view into an
                            // error view that shows the message.
                            if (loadMode == 2)
                                loadingDialog.dismiss();
                            else
                                loadingDialog.showError(message);
                        }
                        else
                            adapter.loadMoreFail();
                        if (getBinding().refreshLayout.isRefreshing())
                            getBinding().refreshLayout.setRefreshing(false);
                        showToast(message);
                    }

                    @Override
                    public void onSuccess(ArrayList<OrderInfo> list)
                    {
                        super.onSuccess(list);
                        // The list is shown only once the statistics for the same query have arrived
                        fetchStatistics(new RequestCallback<OrderStatistics>()
                        {
                            @Override
                            public void onFailure(int code, int message0, String message, String errorMessage)
                            {
                                super.onFailure(code, message0, message, errorMessage);
                                // Handled the same way as a failed list request, since rows are
                                // never shown without their totals.
                                pageNo = pageNo > 1 ? pageNo - 1 : 1;
                                if (loadingDialog != null)
                                {
                                    if (loadMode == 2)
                                        loadingDialog.dismiss();
                                    else
                                        loadingDialog.showError(message);
                                }
                                else
                                    adapter.loadMoreFail();
                                if (getBinding().refreshLayout.isRefreshing())
                                    getBinding().refreshLayout.setRefreshing(false);
                                showToast(message);
                            }

                            @Override
                            public void onSuccess(OrderStatistics orderStatistics)
                            {
                                super.onSuccess(orderStatistics);
                                // The dialog is closed before the sequence check, so a stale
                                // response still clears its own dialog.
                                if (loadingDialog != null)
                                    loadingDialog.dismiss();
                                if (seq != requestSeq)
                                    return;
                                if (getBinding().refreshLayout.isRefreshing())
                                    getBinding().refreshLayout.setRefreshing(false);
                                // showOrders runs with pageNo set to the page of this request,
                                // which decides whether to replace or append.
                                int currentPage = pageNo;
                                pageNo = requestPage;
                                showOrders(list);
                                pageNo = currentPage;
                                // Totals are bound after the rows, and the sequence check above
                                // keeps stale totals from replacing newer ones.
                                bindStatistics(orderStatistics);
                            }
                        });
                    }
                });
    }

    public final Map<String, Object> buildQueryParams()
    {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The page size of 20 matches the 20-row threshold in showOrders and the cap on saved
        // rows.
        params.put("pageSize", 20);
        params.put("pageNo", pageNo);
        // Type 0 adds no status. Types 1 and 2 send the filter as secondTab, type 3 as refundType,
        // and type 4 ignores it; a null filter adds nothing.
        if (contentType == 0)
        {
        }
        else if (contentType == 1)
        {
            params.put("status", "1");
            if (filter != null)
                params.put("secondTab", filter);
        }
        else if (contentType == 2)
        {
            params.put("status", "2");
            if (filter != null)
                params.put("secondTab", filter);
        }
        else if (contentType == 3)
        {
            params.put("status", "3");
            if (filter != null)
                params.put("refundType", filter);
        }
        else if (contentType == 4)
        {
            params.put("status", "4");
        }
        // Dates are sent as yyyy-MM-dd, so the time of day in startTime and endTime is dropped.
        params.put("startTime", DateFormatter.format(startTime, "yyyy-MM-dd"));
        params.put("endTime", DateFormatter.format(endTime, "yyyy-MM-dd"));
        return params;
    }

    /**
     * Posts the same parameters as the list query, read at call time, and forwards each result to
     * callback after the base class has handled it.
     */
    public final void fetchStatistics(RequestCallback<OrderStatistics> callback)
    {
        HttpRequester.getInstance().postJson(ApiConfig.a +
                        "/app/order/statistics", buildQueryParams(),
                new RequestCallback<OrderStatistics>(this)
                {
                    @Override
                    public void onFailure(int code, int message0, String message, String errorMessage)
                    {
                        super.onFailure(code, message0, message, errorMessage);
                        callback.onFailure(code, message0, message, errorMessage);
                    }

                    @Override
                    public void onSuccess(OrderStatistics orderStatistics)
                    {
                        super.onSuccess(orderStatistics);
                        callback.onSuccess(orderStatistics);
                    }
                });
    }

    public final void bindStatistics(OrderStatistics t)
    {
        // Stores t for saving, then fills the header; totalAmountText and totalFeeText both show
        // totalFee, the second through an HTML format string.
        statistics = t;

        headerBinding.orderCountText
                .setText(Html.fromHtml(getString(StringRes.orderCountFormat, t.ordersNum)));

        headerBinding.totalFeeText
                .setText(Html.fromHtml(getString(StringRes.orderFeeFormat, formatAmount(t.totalFee))));

        headerBinding.totalAmountText.setText(formatAmount(t.totalFee));

        headerBinding.incomeText.setText(formatAmount(t.incomes));
    }

    public final void showOrders(ArrayList<OrderInfo> list)
    {
        // Page 1 replaces the rows and later pages append. A page of 20 or more keeps load-more on
        // and a shorter one ends it; for example, 7 rows on page 1 mean no further pages.
        if (pageNo == 1)
            adapter.getData().clear();
        adapter.addData(list);
        if (list.size() >= 20) adapter.loadMoreComplete();
        else adapter.loadMoreEnd();

        // With no rows at all, the refresh layout is hidden and the empty view is shown instead.
        if (adapter.getData().size() == 0)
        {
            getBinding().refreshLayout.setVisibility(View.GONE);
            getBinding().emptyLayout.getRoot().setVisibility(View.VISIBLE);
        }
        else
        {
            getBinding().refreshLayout.setVisibility(View.VISIBLE);
            getBinding().emptyLayout.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * The pattern has a literal suffix and always prints two decimals.
     */
    public static final DecimalFormat amountFormat = new DecimalFormat("0.00万元");

    /**
     * Above 10000 the amount is shown in units of ten thousand, so "25000" becomes 2.5 and prints
     * as 2.50 with the suffix. 10000 itself and smaller values keep the original text with "元"
     * appended, and null or unparsable text gives "0元".
     */
    public static String formatAmount(String text)
    {
        try
        {
            float amount = Float.parseFloat(text);
            if (amount > 10000)
                return amountFormat.format(amount / 10000);
            return text + "元";
        }
        catch (Exception ignored)
        {
            return "0元";
        }
    }

    /**
     * Reads the row at position i from the adapter data and passes its order number as id and its
     * policy number as id2 to the details screen.
     */
    private void openOrderDetail(BaseRecyclerAdapter baseRecyclerAdapter, View view, int i)
    {
        OrderInfo orderInfo = (OrderInfo) adapter.getData().get(i);
        Intent intent = new Intent(requireContext(), OrderDetailsActivity.class);
        intent.putExtra("id", orderInfo.orderNo);
        intent.putExtra("id2", orderInfo.policyNo);
        startActivity(intent);
    }
}
