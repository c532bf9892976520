/*
 * Edits the store's product categories held by the launching preview. The list shows flatten's
 * ordering of preview.tabs. A row tap opens showNameDialog to rename, a row's delete button opens
 * confirmDelete, and the add button opens showNameDialog with no category. Both dialogs end in
 * submit, which posts the change and, on success, replaces preview.tabs with the server's list,
 * redraws and posts the preview on EventBus. The checkbox goes through saveNavStyle instead, which
 * keeps preview.header.navBtnStyle and the box in step: 2 when checked, 1 otherwise.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.WebsiteBus;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import unnamed.ConfirmDialog;
import unnamed.CustomDialog;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import unnamed.StringRes;
import unnamed.StyleRes;

/**
 * The store's product categories (extras "title" and "preview"): add, rename and delete them, and
 * choose whether the store shows them as tabs or as buttons. Every change the server takes is
 * posted as a WebsiteBus of type 5 with the categories it answers.
 */
public class WebsiteCategoryActivity extends BaseActivity {

    /**
     * Taken from the "preview" extra and updated in place after each save, so the posted
     * WebsiteBus carries the latest state.
     */
    public WebsitePreview preview;
    public CategoryAdapter adapter;
    public CheckBox navButtonStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_website_category);
        initSimpleHeader(getIntent().getStringExtra("title"));
        preview = getIntent().getParcelableExtra("preview");

        RecyclerView recyclerView = findViewById(IdRes.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);
        // Rows start from the categories the caller passed; the server is not asked until a change
        // is made.
        adapter.setNewData(flatten(preview.tabs));
        adapter.setOnItemClickListener((a, view, position) -> showNameDialog(adapter.getItem(position)));
        // The only child view the adapter registers for clicks is the delete button, so a child
        // click here means delete.
        adapter.setOnItemChildClickListener((a, view, position) -> confirmDelete(adapter.getItem(position)));

        navButtonStyle = findViewById(IdRes.cb_nav_button);
        // Checked means style 2; any other stored value shows unchecked.
        navButtonStyle.setChecked(preview.header.navBtnStyle == 2);
        // A click listener, not a checked-change listener, so restoring the box with setChecked
        // after a failed save does not send another request.
        navButtonStyle.setOnClickListener(v -> saveNavStyle());
        findViewById(IdRes.btn_add_category).setOnClickListener(v -> showNameDialog(null));
    }

    /**
     * The categories in display order, each parent followed by its children.
     */
    public static List<WebsiteInfo.Tabbar> flatten(List<WebsiteInfo.Tabbar> tabs) {
        // Two levels only: children of children are not expanded. Example: tabs [A (children A1,
        // A2), B] give [A, A1, A2, B].
        List<WebsiteInfo.Tabbar> rows = new ArrayList<>();
        if (tabs != null) {
            for (WebsiteInfo.Tabbar tab : tabs) {
                rows.add(tab);
                if (tab.children != null) {
                    rows.addAll(tab.children);
                }
            }
        }
        return rows;
    }

    /**
     * The input dialog for a new category (category null) or a new name.
     */
    public final void showNameDialog(WebsiteInfo.Tabbar category) {
        View v = getLayoutInflater().inflate(LayoutIds.dialog_input, null);
        CustomDialog dialog = new CustomDialog.Builder(this).setStyle(StyleRes.custom_dialog).setView(v).create();
        dialog.show();
        ((TextView) v.findViewById(IdRes.dialog_title)).setText(category == null ? "添加分类" : "修改分类名称");
        EditText edit = v.findViewById(IdRes.dialog_edit);
        edit.setText(category == null ? "" : category.name);
        v.findViewById(IdRes.dialog_tip).setVisibility(View.GONE);
        v.findViewById(IdRes.dialog_cancel).setOnClickListener(view -> dialog.dismiss());
        v.findViewById(IdRes.dialog_confirm).setOnClickListener(view -> {
            // Surrounding spaces are trimmed, and an empty result keeps the dialog open with a
            // prompt.
            String name = edit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast("请填写分类名称");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("websiteId", preview.header.id);
            params.put("name", name);
            // The request carries the category's id only for a rename; a new category is sent
            // without one.
            if (category != null) {
                params.put("id", category.id);
            }
            dialog.dismiss();
            submit("/app/custom/saveCustomProductType", params);
        });
    }

    public final void confirmDelete(WebsiteInfo.Tabbar category) {
        // Runs only after the user confirms; the message warns that the category's products go
        // too.
        new ConfirmDialog(this).setMessage("确定删除分类“" + category.name + "”及其中的产品？").show(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("websiteId", preview.header.id);
            params.put("id", category.id);
            submit("/app/custom/deleteCustomProductType", params);
        });
    }

    public final void saveNavStyle() {
        // Read after the click has already toggled the box, so this is the newly chosen style.
        int style = navButtonStyle.isChecked() ? 2 : 1;
        Map<String, Object> params = new HashMap<>();
        params.put("id", preview.header.id);
        params.put("navBtnStyle", style);
        LoadingDialog loading = new LoadingDialog(this);
        loading.show(getString(StringRes.saving));
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/custom/update@@apiPermissionCode:APP_MICROSTORE_DECORATE", params,
                new RequestCallback3<BCD<Object>>(this) {
                    @Override
                    public void onSuccess(BCD<Object> data) {
                        loading.dismiss();
                        // preview is changed only once the server accepts, so a failure leaves the
                        // stored style as it was.
                        preview.header.navBtnStyle = style;
                        EventBus.getDefault().post(new WebsiteBus(preview, 5));
                        showToast("保存成功");
                    }

                    @Override
                    public void onFailure(int what, int code, String err, BCD<Object> data) {
                        loading.dismiss();
                        // Puts the box back to the style still stored, undoing the user's toggle.
                        navButtonStyle.setChecked(preview.header.navBtnStyle == 2);
                        // The server's own message is preferred when an answer body came back.
                        showToast(data != null ? data.getMessage() : err);
                    }
                });
    }

    /**
     * Sends one change; the server answers the categories as they now stand.
     */
    public final void submit(String path, Map<String, Object> params) {
        LoadingDialog loading = new LoadingDialog(this);
        loading.show(getString(StringRes.saving));
        HttpRequester.getInstance().postJson(ApiConfig.a + path + "@@apiPermissionCode:APP_MICROSTORE_DECORATE", params,
                new RequestCallback2<ArrayList<WebsiteInfo.Tabbar>>(this) {
                    @Override
                    public void onSuccess(ArrayList<WebsiteInfo.Tabbar> tabs) {
                        loading.dismiss();
                        // The server's list replaces the local one wholesale, so the screen shows
                        // what the server holds rather than a local edit.
                        preview.tabs = tabs;
                        adapter.setNewData(flatten(tabs));
                        EventBus.getDefault().post(new WebsiteBus(preview, 5));
                        showToast("保存成功");
                    }

                    @Override
                    public void onFailure(int what, int code, String err, String msg) {
                        loading.dismiss();
                        showToast(err);
                    }
                });
    }

    /**
     * A category row: its name (second-level ones indented), the mark of the category of all
     * products, and a delete button for the others.
     */
    public class CategoryAdapter extends BaseRecyclerAdapter<WebsiteInfo.Tabbar, RecyclerViewHolder> {
        public CategoryAdapter() {
            super(LayoutIds.item_website_category);
        }

        @Override
        protected void convert(RecyclerViewHolder helper, WebsiteInfo.Tabbar item) {
            // The all-products category is marked and gets no delete button; only the others can
            // be deleted.
            boolean all = "1".equals(item.isAll);
            // A row counts as a child when it is not one of the top-level tabs; if preview.tabs is
            // null, every row is indented.
            boolean child = preview.tabs == null || !preview.tabs.contains(item);
            // Four spaces indent child rows; registering tv_delete routes its clicks to the
            // item-child listener.
            helper.setText(IdRes.tv_name, (child ? "    " : "") + item.name)
                    .setVisibleOrGone(IdRes.tv_all, all)
                    .setVisibleOrGone(IdRes.tv_delete, !all)
                    .addOnClickListener(IdRes.tv_delete);
        }
    }
}
