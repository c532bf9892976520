/*
 * Message list for one category, picked by the "type" argument, which defaults to 1. The type is
 * sent as firstTab: 1 becomes "4", 2 stays "2", 3 stays "3", and any other type sends no firstTab.
 * Each time the fragment becomes user-visible, and on swipe refresh, loadMessages posts to
 * queryByFirstType and replaces the adapter's contents. markAllRead posts readAllMsg with the same
 * mapping and zeroes counts locally. Tapping a row opens AppmsgInfoActivity with the message's
 * subTitle and tabs.
 */
package com.briterel.aa.ui.fragments.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.entry.AppMsg;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.AppmsgInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.ColorRes;
import unnamed.DateFormatter;
import unnamed.DividerBuilder;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import unnamed.StringRes;
import unnamed.ThemeDimens;

public class MsgFragment extends BaseFragment {

    /**
     * Host view that loadMessages passes to its loading dialog.
     */
    public ViewGroup container;
    public RecyclerView recyclerView;
    public View emptyView;
    public MsgAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    public int msgType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentMsg, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set before the view is created; a missing "type" key falls back to 1.
        msgType = getArguments().getInt("type", 1);
        initViews(view);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        prepareLoad();
        // Runs on every visibility, not only the first, so the list is refetched each time.
        loadMessages();
    }

    public final void prepareLoad() {

    }

    public final void initViews(View view) {
        container = (ViewGroup) view.findViewById(IdRes.msgContainer);
        recyclerView = (RecyclerView) view.findViewById(IdRes.msgRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        DividerBuilder.Builder builder = new DividerBuilder.Builder(requireActivity());
        recyclerView.addItemDecoration(
                builder.colorResId(ColorRes.dividerLine)
                        .marginResId(ThemeDimens.msgDividerMargin)
                        .sizeResId(ThemeDimens.msgDividerSize)
                        .build());

        emptyView = view.findViewById(IdRes.msgEmptyView);

        adapter = new MsgAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            openMsgDetail(adapter, view1, position);
        });

        refreshLayout = view.findViewById(IdRes.msgRefreshLayout);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void openMsgDetail(BaseRecyclerAdapter adapter, View view, int position) {
        AppMsg msg = this.adapter.getData().get(position);
        Intent intent = new Intent(requireContext(), AppmsgInfoActivity.class);
        // The detail screen receives the subTitle as "title" and the two tab values as "type0" and
        // "type1".
        intent.putExtra("title",msg.subTitle);
        intent.putExtra("type0",msg.firstTab);
        intent.putExtra("type1",msg.secondTab);
        startActivity(intent);
    }

    /**
     * Both request callbacks stop the refresh spinner, so a pull always ends whether the request
     * succeeds or fails.
     */
    private void onRefresh() {
        loadMessages();
    }

    public void markAllRead() {
        LoadingDialog loadingDialog = new LoadingDialog((Activity) requireContext());
        loadingDialog.show(getString(StringRes.loadingText));

        Map<String, String> params = new HashMap<>();
        // Same mapping as loadMessages: for example, msgType 1 sends firstTab "4".
        if (msgType == 1)
            params.put("firstTab", "4");
        else if (msgType == 2)
            params.put("firstTab", "2");
        else if (msgType == 3)
            params.put("firstTab", "3");

        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/newMsg/readAllMsg", params, new RequestCallback3<BCD<String>>(this) {

            @Override
            public void onFailure(int httpCode, int busCode, String message, BCD<String> data) {
                super.onFailure(httpCode, busCode, message, data);
                loadingDialog.dismiss();
                // Prefers the message from the response body when one is present, otherwise the
                // callback's message.
                MsgFragment.this.showToast(data != null ? data.getMessage() : message);
            }

            @Override
            public void onSuccess(BCD<String> data) {
                loadingDialog.dismiss();
                // Counts are reset locally instead of reloading. A count of 0 hides each row's
                // badge in convert.
                for (AppMsg msg : adapter.getData()) {
                    msg.count = 0;
                    msg.countText = "0";
                }
                adapter.notifyDataSetChanged();
                MsgFragment.this.showToast("操作成功");

            }
        });
    }

    @InitialLoad
    public final void loadMessages() {

        LoadingDialog loadingDialog = null;
        // The dialog shows only when the list is empty, so refreshes keep the existing rows on
        // screen.
        if (adapter.getData().size() == 0) {
            loadingDialog = new LoadingDialog((Activity) requireContext(), container, this);
            loadingDialog.show(getString(StringRes.loadingText));
        }

        final LoadingDialog dialog = loadingDialog;
        Map<String, String> params = new HashMap<>();
        if (msgType == 1)
            params.put("firstTab", "4");
        else if (msgType == 2)
            params.put("firstTab", "2");
        else if (msgType == 3)
            params.put("firstTab", "3");

        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/newMsg/queryByFirstType", params, new RequestCallback2<List<AppMsg>>(this) {
            @Override
            public void onFailure(int httpCode, int busCode, String message, String errorCode) {
                super.onFailure(httpCode, busCode, message, errorCode);
                if (dialog != null)
                    dialog.showError(message);
                // Clears the swipe spinner when this load came from a pull.
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(List<AppMsg> messages
            ) {
                if (dialog != null)
                    dialog.dismiss();

                // Clearing before addData replaces the list rather than appending: 5 old rows plus
                // 3 fetched rows give 3 rows.
                adapter.getData().clear();

                adapter.addData(messages);
                // The empty view follows the replaced data, so a zero-item response shows it.
                emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }
        });
    }

    public class MsgAdapter extends BaseRecyclerAdapter<AppMsg, RecyclerViewHolder> {

        public MsgAdapter() {
            // Each row is inflated from itemMsg and bound in convert.
            super(LayoutIds.itemMsg);
        }

        @Override
        public void convert(RecyclerViewHolder helper, AppMsg item) {
            helper.setText(IdRes.msgSubTitle, item.subTitle); //标题
            // An empty title shows a fixed placeholder string instead.
            helper.setText(IdRes.msgContent, TextUtils.isEmpty(item.title) ? "暂无内容" : item.title);//内容

            // The time text is cleared when missing, so a recycled row does not keep an earlier
            // message's time.
            if (!TextUtils.isEmpty(item.formatTime))
                helper.setText(IdRes.msgTime, DateFormatter.format(item.formatTime));//时间
            else
                helper.setText(IdRes.msgTime, "");

            ImageView ivIcon = helper.getView(IdRes.msgIcon);
            ImageLoader.loadDefault(context, item.icon, ivIcon);

            // 红点展示
            if (item.count > 0) {
                helper.setText(IdRes.msgBadge, item.countText);
                helper.setVisible(IdRes.msgBadge, true);
            } else
                helper.setVisible(IdRes.msgBadge, false);
        }
    }
}
