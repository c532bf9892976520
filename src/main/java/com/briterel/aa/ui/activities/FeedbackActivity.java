/*
 * Lets the user send feedback text tagged with a type. Opening the screen fetches the list of
 * feedback types and lays them out as rows of up to three selectable labels, with the first one
 * preselected. The typeViews list connects the steps: loadFeedbackTypes fills it in server order,
 * updateSelection keeps at most one entry selected, and buildFeedbackParams reads the selected
 * entry's server map to choose the type. Submitting checks the text locally before it is sent, and
 * a successful send closes the screen.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.aa.entry.BCD;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.EmojiChecker;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;
import unnamed.ThemeDimens;

public class FeedbackActivity extends BaseActivity {


    public EditText contentInput;
    public LinearLayout typeLayout;
    public View typeHeader;
    public ViewGroup container;
    /**
     * Holds one label per loaded type, in server order. Index i here matches item i of the type
     * list, and loadFeedbackTypes relies on that when it tags and labels the views.
     */
    public List<TextView> typeViews = new ArrayList<>();

    /**
     * Gives single choice: it clears every type label and then selects the tapped one, so
     * buildFeedbackParams finds at most one selected.
     */
    public final void updateSelection(View target) {
        for (View type : typeViews) {
            type.setSelected(false);
        }
        target.setSelected(true);
    }


    /**
     * Runs its checks in order: text that is empty after trimming, then text containing emoji.
     * Either one stops with a toast before any request is sent. On success the screen closes; on
     * failure it stays open so the text can be sent again.
     */
    public final void submitFeedback() {
        String content = contentInput.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            showToast("请输入内容");
            return;
        }
        if (new EmojiChecker().containsEmoji(content)) {
            showToast("不支持发送表情");
            return;
        }
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show("提交中...");
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/content/saveFeedback"
            , buildFeedbackParams(content), new RequestCallback3<BCD<Object>>(this) {

                @Override
                public void onFailure(int code, int reno, String msg, BCD<Object> e) {
                    super.onFailure(code, reno, msg, e);
                    dialog.dismiss();
                    // Uses the message carried by the parsed body when there is one, and falls
                    // back to the callback's msg when the body is null.
                    showToast(e != null ? e.getMessage() : msg);
                }

                @Override
                public void onSuccess(BCD<Object> http) {
                    dialog.dismiss();
                    showToast("提交成功");
                    finish();
                }
            });
    }

    /**
     * The type defaults to "0" when no label is selected, for example when no types loaded.
     * Otherwise it is the status in the selected label's tag, which is the server map stored by
     * loadFeedbackTypes; a tag {status=2, desc=...} sends type "2".
     */
    public final ArrayMap<String, Object> buildFeedbackParams(String content) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("content", content);

        String type = "0";
        for (TextView type0 : typeViews) {
            if (type0.isSelected() &&
                type0.getTag() instanceof Map) {
                type = "" + ((Map) type0.getTag()).get("status");
            }
        }
        params.put("type", type);
        return params;
    }

    public void onClick(View v) {

        if (v.getId() == IdRes.submit) {
            submitFeedback();
        }
    }

    @InitialLoad
    public final void loadFeedbackTypes() {
        // This dialog is tied to the content container. On failure it switches to showError
        // instead of being dismissed.
        LoadingDialog dialog = new LoadingDialog(this, container, this);
        dialog.show(getString(StringRes.loading));
        ArrayMap<String, Object> params = new ArrayMap<>();
        HttpRequester.getInstance().putJson(ApiConfig.a + "/app/content/queryAllFeedbackType"
            , params, new RequestCallback2<List<Map<String, String>>>(this) {

                @Override
                public void onFailure(int code, int reno, String msg, String data) {
                    super.onFailure(code, reno, msg, data);
                    dialog.showError(msg);
                }

                @Override
                public void onSuccess(List<Map<String, String>> response) {
                    dialog.dismiss();
                    // An empty list leaves the type header and layout as they are and selects
                    // nothing, so a submission then sends type "0".
                    if (response.size() > 0) {
                        typeLayout.setVisibility(View.VISIBLE);
                        typeHeader.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.size(); i++) {
                            Map<String, String> status = response.get(i);
                            // A new three-slot row is inflated at indexes 0, 3, 6 and so on. Slots
                            // two and three are added and shown only when items remain, so
                            // typeViews grows to exactly the list size. With 5 types, row one
                            // holds items 0-2 and row two holds items 3-4; its third slot is
                            // neither shown nor added.
                            if (i % 3 == 0) {
                                View type3 = getLayoutInflater().inflate(LayoutIds.item_feedback_type_row, null);
                                TextView type1 = type3.findViewById(IdRes.type_first);
                                TextView type2 = type3.findViewById(IdRes.type_second);
                                TextView type3_child = type3.findViewById(IdRes.type_third);
                                typeViews.add(type1);
                                type1.setVisibility(View.VISIBLE);
                                if (response.size() > i + 1) {
                                    typeViews.add(type2);
                                    type2.setVisibility(View.VISIBLE);
                                }
                                if (response.size() > i + 2) {
                                    typeViews.add(type3_child);
                                    type3_child.setVisibility(View.VISIBLE);
                                }
                                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row is full
                                // width and as tall as its content, spaced from the one above by
                                // the theme margin.
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
                                params1.topMargin = getResources().getDimensionPixelOffset(ThemeDimens.type_row_margin);
                                typeLayout.addView(type3, params1);
                            }
                            // typeViews.get(i) is the label for item i because the slots were
                            // added above in list order. The whole map is kept as the tag so
                            // buildFeedbackParams can read its status.
                            typeViews.get(i).setTag(status);
                            typeViews.get(i).setText(status.get("desc"));
                            typeViews.get(i).setOnClickListener(FeedbackActivity.this::onTypeClick);
                        }
                        // Preselects the first type so that, whenever the list is non-empty, a
                        // submission carries a server status.
                        if (typeViews.size() > 0) {
                            typeViews.get(0).setSelected(true);
                        }
                    }
                }
            });
    }

    private void onTypeClick(View v) {
        updateSelection(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_feedback);
        initSimpleHeader("意见反馈");
        contentInput = findViewById(IdRes.feedback_content);
        // The submit button is the only view that onClick acts on.
        findViewById(IdRes.submit).setOnClickListener(this::onClick);
        container = findViewById(IdRes.content_container);
        typeLayout = findViewById(IdRes.type_layout);
        typeHeader = findViewById(IdRes.type_header);
        // Loading starts only after the views are bound, because the callback writes into
        // typeLayout, typeHeader and container.
        loadFeedbackTypes();
    }

}
