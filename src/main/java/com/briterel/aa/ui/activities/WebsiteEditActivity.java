/*
 * Shows one section of the form, chosen by type, and saves it. Types 2 and 3 fill their fields
 * from the preview extra and save through submit, which updates that preview and posts it on the
 * event bus. Type 4 edits one tool and returns it as the activity result without any request.
 * save, bound to the save button, dispatches on the same type, so a type other than 2–4 shows no
 * section and saves nothing.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.WebsiteBus;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;

/**
 * Edits a part of the micro-store, by the extra "type": 2 the WeChat share settings and 3 the
 * banner (both saved to the server, then posted as a WebsiteBus of that type), 4 one tool of the
 * toolbar (handed back as the result "callback_data" with its "callback_position"; the toolbar
 * editor saves the whole toolbar).
 */
public class WebsiteEditActivity extends BaseActivity {

    /**
     * Read with a default of 2, so a missing extra opens the share editor.
     */
    public int type;
    /**
     * Its header is read for types 2 and 3, changed in place only after a successful save, and
     * sent in the WebsiteBus.
     */
    public WebsitePreview preview;
    /**
     * Tool being edited; null means a new tool is being added.
     */
    public WebsiteInfo.Toolbar toolbar;
    /**
     * Holds one row per banner; the order of the rows is the order that is saved.
     */
    public ViewGroup bannerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_website_edit);
        type = getIntent().getIntExtra("type", 2);
        preview = getIntent().getParcelableExtra("preview");
        initSimpleHeader(getIntent().getStringExtra("title"));

        findViewById(IdRes.ll_share).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        findViewById(IdRes.ll_banner).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        findViewById(IdRes.ll_tool).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        if (type == 2) {
            this.<EditText>findViewById(IdRes.et_share_describe).setText(preview.header.wechatShareDescribe);
            this.<EditText>findViewById(IdRes.et_share_icon).setText(preview.header.wechatShareIcon);
        } else if (type == 3) {
            bannerList = findViewById(IdRes.banner_list);
            if (preview.header.banner != null) {
                for (WebsiteInfo.Banner banner : preview.header.banner) {
                    addBannerRow(banner);
                }
            }
            // Appends an empty row for a new banner.
            findViewById(IdRes.btn_add_banner).setOnClickListener(v -> addBannerRow(new WebsiteInfo.Banner()));
        } else if (type == 4) {
            toolbar = getIntent().getParcelableExtra("callback_data");
            if (toolbar != null) {
                this.<EditText>findViewById(IdRes.et_tool_name).setText(toolbar.name);
                this.<EditText>findViewById(IdRes.et_tool_url).setText(toolbar.url);
                this.<EditText>findViewById(IdRes.et_tool_icon).setText(toolbar.icon);
            }
        }
        findViewById(IdRes.btn_save).setOnClickListener(v -> save());
    }

    public final void addBannerRow(WebsiteInfo.Banner banner) {
        // Inflated without attaching so that bannerList's layout params apply, then appended. The
        // remove button deletes exactly this row through the captured reference.
        View row = LayoutInflater.from(this).inflate(LayoutIds.item_website_banner_edit, bannerList, false);
        ((EditText) row.findViewById(IdRes.et_banner_img)).setText(banner.bannerImg);
        ((EditText) row.findViewById(IdRes.et_banner_url)).setText(banner.bannerUrl);
        row.findViewById(IdRes.btn_remove_banner).setOnClickListener(v -> bannerList.removeView(row));
        bannerList.addView(row);
    }

    /**
     * Trimmed text of the EditText with the given id under parent. The share and tool fields are
     * looked up from the whole window.
     */
    private String text(View parent, int id) {
        return ((EditText) parent.findViewById(id)).getText().toString().trim();
    }

    public final void save() {
        if (type == 2) {
            saveShare();
        } else if (type == 3) {
            saveBanner();
        } else if (type == 4) {
            returnTool();
        }
    }

    /**
     * The description is required; the icon may be left empty.
     */
    private void saveShare() {
        View root = getWindow().getDecorView();
        String describe = text(root, IdRes.et_share_describe);
        String icon = text(root, IdRes.et_share_icon);
        if (TextUtils.isEmpty(describe)) {
            showToast("请填写分享描述");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", preview.header.id);
        params.put("wechatShareDescribe", describe);
        params.put("wechatShareIcon", icon);
        // The preview keeps its old values unless the server accepts the change.
        submit(ApiConfig.a + "/app/custom/update", params, () -> {
            preview.header.wechatShareDescribe = describe;
            preview.header.wechatShareIcon = icon;
        });
    }

    /**
     * Rows are read in order, and the first row with an empty image stops the whole save with a
     * toast and sends nothing. The link may be empty. With no rows an empty array is sent, which
     * saves no banners.
     */
    private void saveBanner() {
        List<WebsiteInfo.Banner> banners = new ArrayList<>();
        JSONArray array = new JSONArray();
        for (int i = 0; i < bannerList.getChildCount(); i++) {
            View row = bannerList.getChildAt(i);
            WebsiteInfo.Banner banner = new WebsiteInfo.Banner(text(row, IdRes.et_banner_img), text(row, IdRes.et_banner_url));
            if (TextUtils.isEmpty(banner.bannerImg)) {
                showToast("请填写Banner图片地址");
                return;
            }
            banners.add(banner);
            try {
                // Each row is sent as an object with bannerImg and bannerUrl.
                array.put(new JSONObject().put("bannerImg", banner.bannerImg).put("bannerUrl", banner.bannerUrl));
            } catch (Exception ignored) {
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("websiteId", preview.header.id);
        params.put("data", array);
        submit(ApiConfig.a + "/app/custom/updateBanner@@apiPermissionCode:APP_MICROSTORE_DECORATE", params,
                () -> preview.header.banner = banners);
    }

    /**
     * Saves, and on success applies the change to the preview, posts it and closes.
     */
    private void submit(String url, Map<String, Object> params, Runnable apply) {
        // The loading dialog is closed on both outcomes.
        LoadingDialog loading = new LoadingDialog(this);
        loading.show(getString(StringRes.saving));
        HttpRequester.getInstance().postJson(url, params, new RequestCallback3<BCD<Object>>(this) {
            @Override
            public void onSuccess(BCD<Object> data) {
                loading.dismiss();
                // apply runs before the post, so receivers of the WebsiteBus see the updated
                // preview.
                apply.run();
                EventBus.getDefault().post(new WebsiteBus(preview, type));
                showToast("保存成功");
                finish();
            }

            @Override
            public void onFailure(int what, int code, String err, BCD<Object> data) {
                loading.dismiss();
                // Shows the server's message when a body came back, else err. The screen stays
                // open and the preview is unchanged.
                showToast(data != null ? data.getMessage() : err);
            }
        });
    }

    /**
     * Name and link are required, the icon is optional.
     */
    private void returnTool() {
        View root = getWindow().getDecorView();
        String name = text(root, IdRes.et_tool_name);
        String url = text(root, IdRes.et_tool_url);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            showToast("请填写工具名称和链接");
            return;
        }
        // An existing tool is updated in place and flagged isUserEdit; a new one is flagged isAdd
        // = 1.
        WebsiteInfo.Toolbar tool = toolbar != null ? toolbar : new WebsiteInfo.Toolbar();
        if (toolbar != null) {
            tool.isUserEdit = true;
        } else {
            tool.isAdd = 1;
        }
        tool.name = name;
        tool.url = url;
        tool.icon = text(root, IdRes.et_tool_icon);
        Intent data = new Intent();
        data.putExtra("callback_data", tool);
        // The position from the intent is echoed back (-1 when missing), so the caller knows which
        // tool to replace.
        data.putExtra("callback_position", getIntent().getIntExtra("callback_position", -1));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
