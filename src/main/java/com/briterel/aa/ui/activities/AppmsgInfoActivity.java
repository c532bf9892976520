/*
 * Lists the messages of one message sub-category. onCreate sets up the header, the list and the
 * adapter, then loadMessages() posts the two tab extras to the server and fills the adapter with
 * the answer. While the request runs, a LoadingDialog tied to the container is shown; a failure
 * shows its error there, and a success dismisses it. Each returned message is rebuilt through
 * withLink() before display, and InfoAdapter turns one message into a row with a title, a send
 * time, an unread dot and content lines.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.entry.AppMsgInfo;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.DateFormatter;
import unnamed.HttpRequester;
import unnamed.InitialLoad;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;

/**
 * The messages of one sub-category, newest first. MsgFragment starts it with the extras "title"
 * (the sub-category's name), "type0" (its firstTab) and "type1" (its secondTab). Listing the
 * messages marks them read on the server; a row keeps a dot when it was unread until now.
 */
public class AppmsgInfoActivity extends BaseActivity {

    public ViewGroup container;
    public View emptyView;
    public InfoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmsg_info);
        initSimpleHeader(getIntent().getStringExtra("title"));
        container = findViewById(R.id.msg_info_container);
        emptyView = findViewById(R.id.msg_info_empty);
        RecyclerView recyclerView = findViewById(R.id.msg_info_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InfoAdapter();
        recyclerView.setAdapter(adapter);
        loadMessages();
    }

    @InitialLoad
    public final void loadMessages() {
        LoadingDialog dialog = new LoadingDialog(this, container, this);
        dialog.show(getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        // The extras are passed as they are; a missing extra goes into the request map as a null
        // value.
        params.put("firstTab", getIntent().getStringExtra("type0"));
        params.put("secondTab", getIntent().getStringExtra("type1"));
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/newMsg/queryBySecondType", params, new RequestCallback2<List<AppMsgInfo>>(this) {
            @Override
            public void onFailure(int what, int errorCode, String errString, String msg) {
                super.onFailure(what, errorCode, errString, msg);
                // The superclass handling runs first, then errString is put on the loading view so
                // the user sees why the list is missing.
                dialog.showError(errString);
            }

            @Override
            public void onSuccess(List<AppMsgInfo> messages) {
                dialog.dismiss();
                // Rows go into a new list so that the adapter only ever holds the rebuilt
                // messages.
                List<AppMsgInfo> list = new ArrayList<>();
                for (AppMsgInfo m : messages) {
                    list.add(withLink(m));
                }
                adapter.setNewData(list);
                // The empty view shows only when the answer held no messages.
                emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** The message built through its constructor, which adds the jump link as a "链接：" line. */
    private static AppMsgInfo withLink(AppMsgInfo m) {
        return new AppMsgInfo(m.JumpManualUrl, m.createTime, m.sendTime, m.enable, m.id, m.keyword, m.mechanId,
                m.msgContent, m.title, m.msgTitle, m.msgType, m.orderId, m.policyId, m.hasReaded, m.remark,
                m.updateBy, m.updateTime, m.url, m.pushUrl, m.mechanMsgId, m.extraContent, m.img, m.summary,
                m.waitPayOrder);
    }

    public class InfoAdapter extends BaseRecyclerAdapter<AppMsgInfo, RecyclerViewHolder> {

        public InfoAdapter() {
            super(R.layout.item_appmsg_info);
        }

        @Override
        protected void convert(RecyclerViewHolder helper, AppMsgInfo item) {
            // msgTitle is used when present; title is the fallback when msgTitle is null or empty.
            helper.setText(R.id.msg_info_title, TextUtils.isEmpty(item.msgTitle) ? item.title : item.msgTitle);
            // A null or empty sendTime gives a blank time instead of going through DateFormatter.
            helper.setText(R.id.msg_info_time, TextUtils.isEmpty(item.sendTime) ? "" : DateFormatter.format(item.sendTime));
            // The dot follows hasReaded exactly as it arrived with this listing.
            helper.setVisible(R.id.msg_info_unread, !item.hasReaded);
            // Each content line is its key followed by its value, and lines are joined by '\n'
            // with none before the first; for example, the pairs ("a:","1") and ("b:","2") give
            // "a:1\nb:2".
            StringBuilder content = new StringBuilder();
            for (AppMsgInfo.ContentInfo line : item.getInnerContent()) {
                if (content.length() > 0) {
                    content.append('\n');
                }
                content.append(line.getKey()).append(line.getValue());
            }
            helper.setText(R.id.msg_info_content, content);
        }
    }
}
