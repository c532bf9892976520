/*
 * Settings screen for one website preview. It takes a WebsitePreview and a container id from its
 * arguments, then maps taps on a column of rows to seven actions: start an activity, swap an edit
 * fragment into the parent container, or rename the site through a dialog and an HTTP post. A
 * successful rename changes the held preview and posts a WebsiteBus event. While registered (from
 * onViewCreated until onDestroy), this fragment also takes WebsiteBus events on the main thread
 * and adopts their preview, so later actions use the newest data, including its own posted change.
 */
package com.briterel.aa.ui.fragments.website;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.WebsiteBus;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.activities.WebsiteCategoryActivity;
import com.briterel.aa.ui.activities.WebsiteEditActivity;
import com.briterel.aa.ui.activities.WebsiteProductActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiConfig;
import unnamed.CustomDialog;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;
import unnamed.StyleRes;
import org.greenrobot.eventbus.Subscribe;

public class WebsiteSettingsFragment extends BaseFragment {

    /**
     * Source for every action in openItem and for the title dialog; it starts from the "preview"
     * argument and is later replaced by each WebsiteBus event received.
     */
    public WebsitePreview preview;
    /**
     * Container id that showEditFragment hands to replace() for the edit fragment.
     */
    public int parentId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments holding a parcelable under "preview" and an
        // int under "ParentId" (note the capital P); both are read again on each view creation.
        preview = getArguments().getParcelable("preview");
        parentId = getArguments().getInt("ParentId");
        return inflater.inflate(LayoutIds.fragment_website_settings, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Both directions slide vertically by the fragment's own height over 400 ms. On enter it
        // moves from one full height below (Y factor 1) up to 0; on exit it moves from 0 down to
        // one height below.
        Animation animation;
        if (enter) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        }
        animation.setDuration(400);
        return animation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindItemClicks(view);
        // The check matters because the view can be created again while this instance lives on,
        // and EventBus rejects a second register of the same subscriber; unregistering waits until
        // onDestroy, not until the view goes.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(WebsiteBus bus) {
        // Only the reference is swapped; nothing is redrawn, since no view on this screen shows
        // preview data.
        preview = bus.getPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void bindItemClicks(View v) {
        ViewGroup ll = v.findViewById(IdRes.settings_items);
        // 跳过首尾两个子View
        for (int i = 1; i < ll.getChildCount() - 1; i++) {
            // The first child is skipped, so child i maps to index i - 1. With nine children,
            // children 1 to 7 get indices 0 to 6, the exact range openItem handles.
            final int index = i - 1;
            ll.getChildAt(i).setOnClickListener(view -> onItemClick(index, view));
        }
    }

    private void onItemClick(int index, View view) {
        openItem(index);
    }

    public final void openItem(int index) {
        // Indices 0 and 3 swap in the edit fragment with types 1 and 4, 2 and 6 open
        // WebsiteEditActivity with types 3 and 2, 1 shows the rename dialog, and any other index
        // does nothing.
        if (index == 0)
            showEditFragment(1, "页面配色");
        else if (index == 1)
            showEditTitleDialog();
        else if (index == 2)
            openEditActivity(3, "Banner");
        else if (index == 3)
            showEditFragment(4, "工具栏");
        else if (index == 4) {
            Intent intent = new Intent(getContext(), WebsiteCategoryActivity.class);
            intent.putExtra("title", "产品分类");
            // Indices 4 and 5 send preview.clone(), while openEditActivity puts the field itself
            // into the intent; index 5 sends no title.
            intent.putExtra("preview", preview.clone());
            startActivity(intent);
        } else if (index == 5) {
            Intent intent = new Intent(getContext(), WebsiteProductActivity.class);
            intent.putExtra("preview", preview.clone());
            startActivity(intent);
        } else if (index == 6)
            openEditActivity(2, "微信分享设置");
    }

    public final void openEditActivity(final int type, final String title) {
        Intent intent = new Intent(getContext(), WebsiteEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("preview", preview);
        startActivity(intent);
    }

    public final void showEditFragment(final int type, final String title) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Any fragment already tagged "edit" goes through remove() in the same transaction, before the
        // new one is put into parentId under that same tag.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("edit");
        if (fragment != null)
            fragmentTransaction.remove(fragment);
        // Type and title go unchanged into the edit fragment's arguments, beside a clone of the
        // current preview.
        fragment = new WebsiteEditFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putParcelable("preview", preview.clone());
        fragment.setArguments(args);
        fragmentTransaction.replace(parentId, fragment, "edit");
        fragmentTransaction.show(fragment);
        // The commit runs at once and, unlike commit(), doesn't throw when the activity has
        // already saved its state; such a change can be lost if the activity is later restored.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    public final void showEditTitleDialog() {
        View v = getLayoutInflater().inflate(LayoutIds.dialog_input, null);
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setStyle(StyleRes.custom_dialog);
        builder.setView(v);
        final CustomDialog dialog = builder.create();
        dialog.show();
        TextView tv = v.findViewById(IdRes.dialog_title);
        tv.setText("修改网站标题");
        EditText et = v.findViewById(IdRes.dialog_edit);
        et.setText(preview.header.websiteName);
        // The field is pre-filled with the current name and the cursor goes to its end; the tip
        // view is hidden because this dialog layout is shared.
        et.setSelection(et.length());
        v.findViewById(IdRes.dialog_tip).setVisibility(View.GONE);
        View cancel = v.findViewById(IdRes.dialog_cancel);
        View confirm = v.findViewById(IdRes.dialog_confirm);
        cancel.setOnClickListener(view -> dialog.dismiss());
        confirm.setOnClickListener(view -> onTitleConfirm(dialog, et));
    }

    private void onTitleConfirm(CustomDialog dialog, EditText et) {
        updateWebsiteName(dialog, et);
    }

    public final void updateWebsiteName(final CustomDialog dialog, EditText et) {
        // An empty name and an unchanged name each show a toast and return before any request,
        // leaving the dialog open for another try.
        final String name = et.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("请填写网站名称");
            return;
        }
        if (TextUtils.equals(name, preview.header.websiteName)) {
            showToast("请您修改后再提交");
            return;
        }
        final LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show(getString(StringRes.loading));
        Map<String, Object> params = new HashMap<>();
        params.put("id", preview.header.id);
        params.put("websiteName", name);
        HttpRequester.getInstance()
                .postJson(ApiConfig.a + "/app/custom/update", params, new RequestCallback3<BCD<Object>>(this) {
                    @Override
                    public void onFailure(int statusCode, int codeBcd, String message, BCD<Object> data) {
                        super.onFailure(statusCode, codeBcd, message, data);
                        loading.dismiss();
                        // On failure the edit dialog stays open. The toast prefers the message
                        // from the parsed response body, falling back to the callback's own
                        // message when no body came back.
                        showToast(data != null ? data.getMessage() : message);
                    }

                    @Override
                    public void onSuccess(BCD<Object> data) {
                        super.onSuccess(data);
                        loading.dismiss();
                        // getPreview() reads the field when the response comes in, so if a
                        // WebsiteBus event replaced it during the request, the new name lands on
                        // the newer object.
                        getPreview().header.websiteName = name;
                        dialog.dismiss();
                        // Type 0 is the only value this class posts. Since this fragment is
                        // registered too, it gets the same event back and keeps the same object.
                        postPreview(getPreview(), 0);
                        showToast("修改成功");
                    }
                });
    }

    private WebsitePreview getPreview() {
        return preview;
    }

    private void postPreview(WebsitePreview preview, int dataChangeType) {
        postBus(preview, dataChangeType);
    }

    /**
     * Wraps the preview and change type in a WebsiteBus and hands it to the default EventBus for
     * all registered subscribers.
     */
    public final void postBus(WebsitePreview preview, final int dataChangeType) {
        EventBus.getDefault().post(new WebsiteBus(preview, dataChangeType));
    }

}
