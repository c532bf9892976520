/*
 * Slides up an edit panel for one website preview. Type 1 builds a horizontal list of theme colors
 * loaded from the server, type 4 builds the toolbar editor list, and other values build neither.
 * Each change is broadcast at once as a WebsiteBus event carrying the edited preview and the type,
 * so listeners can redraw live. Confirm sends the theme or the toolbar list to the server and
 * closes the panel on success. Cancel and the back key close it and broadcast the clone taken at
 * creation, undoing the live changes. A 1x1 focusable child catches the back key before the input
 * method does.
 */
package com.briterel.aa.ui.fragments.website;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.WebsiteBus;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.entry.WebsiteUIColor;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback2;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.rongrkang.request.Cancelable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ViewUtils;
import unnamed.WebsiteColorAdapter;
import unnamed.InitialLoad;
import unnamed.ThemeDimens;
import unnamed.BaseRecyclerAdapter;
import org.greenrobot.eventbus.EventBus;
import unnamed.StringRes;
import unnamed.DividerBuilder;
import unnamed.RecyclerViewHolder;
import unnamed.LayoutIds;
import unnamed.ColorRes;
import unnamed.LoadingDialog;
import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.WebsiteToolbarAdapter;

public class WebsiteEditFragment extends BaseFragment {
    /**
     * A value of 1 selects the color panel and 4 selects the toolbar panel. It is also the type
     * sent with the backup preview on cancel or back.
     */
    public int type;
    public FrameLayout toolbarContainer;
    public RecyclerView.Adapter<?> adapter;
    public WebsitePreview preview;
    /**
     * Clone of the incoming preview taken before any edit. onColorSelected changes preview in
     * place, so this copy is what cancel or back broadcasts to restore the earlier look.
     */
    public WebsitePreview previewBackup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        type = getArguments().getInt("type", 1);
        preview = getArguments().getParcelable("preview");
        previewBackup = preview.clone();
        View view = inflater.inflate(LayoutIds.fragment_layout_website_edit, parent, false);
        ((TextView) view.findViewById(IdRes.tv_title)).setText(getArguments().getString("title"));
        // Views are set up here rather than in onViewCreated, so the lists and the placeholder
        // exist as soon as the view is returned.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setOnClickListener also makes the parent clickable, so with the empty onParentClick,
        // taps on the area around the panel are consumed instead of reaching what lies beneath.
        // closeSelf clears both again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) getView().getParent()).setOnClickListener(WebsiteEditFragment::onParentClick);
        }
    }

    public static void onParentClick(View v) {

    }

    public final void initViews(View view) {
        view.findViewById(IdRes.btn_cancel).setOnClickListener(this::onCancelClicked);
        view.findViewById(IdRes.btn_confirm).setOnClickListener(this::onConfirmClicked);
        toolbarContainer = view.findViewById(IdRes.edit_container);

        // 这个view用于拦截返回键
        BackKeyFrameLayout placeholder = new BackKeyFrameLayout(getActivity());
        // Kept at 1x1 px so it takes no visible space but can still hold focus and receive
        // onKeyPreIme.
        toolbarContainer.addView(placeholder, new FrameLayout.LayoutParams(1, 1));

        if (type == 1) {
            setupColorList();
        } else if (type == 4) {
            setupToolbarList();
        }
    }

    public final void setupColorList() {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new DividerBuilder.Builder(getActivity())
                .sizeResId(ThemeDimens.color_item_spacing)
                .colorResId(ColorRes.color_item_divider)
                .build());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // The container's height is fixed to the panel dimension before the list is added with
        // match-parent params, so the list fills exactly that height.
        toolbarContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(ThemeDimens.edit_panel_height);
        toolbarContainer.addView(recyclerView, lp);
        // A tap on a color goes to onColorSelected, which only previews it; the adapter's
        // selection is what submitTheme reads later.
        adapter = new WebsiteColorAdapter(this::onColorSelected);
        recyclerView.setAdapter(adapter);
        loadThemeList();
    }

    public final void setupToolbarList() {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        toolbarContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(ThemeDimens.edit_panel_height);
        toolbarContainer.addView(recyclerView, lp);
        BaseRecyclerAdapter<WebsiteInfo.Toolbar, RecyclerViewHolder> toolbarAdapter = new WebsiteToolbarAdapter(this, recyclerView, preview);
        // The toolbar adapter is kept in the shared field so submitToolbak and onActivityResult
        // can cast it back.
        adapter = toolbarAdapter;
        toolbarAdapter.bindToRecyclerView(recyclerView);
    }

    private void onCancelClicked(View v) {
        // The panel is removed first, then the clone is broadcast, so listeners drop the live
        // edits.
        closeSelf();
        postPreview(previewBackup, type);
    }

    private void onConfirmClicked(View v) {
        // type decides which submit runs; for any other type, confirm does nothing.
        if (type == 1) {
            submitTheme();
        } else if (type == 4) {
            submitToolbak();
        }
    }

    public final void closeSelf() {
        if (getView() != null && getView().getParent() instanceof View) {
            View parent = (View) getView().getParent();
            // Undoes the listener set in onViewCreated and makes the parent non-clickable again,
            // so taps pass through once the panel is gone.
            parent.setOnClickListener(null);
            parent.setClickable(false);
        }
        // commitAllowingStateLoss lets the removal go through even after the activity state was
        // saved, for example when a request completes while the app is in the background.
        requireActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void onColorSelected(WebsiteUIColor color) {
        // Replaces the whole theme object on the shared preview and broadcasts it as a type 1
        // change. Nothing is sent to the server until confirm.
        preview.header.theme = color;
        postPreview(preview, 1);
    }

    public final void submitTheme() {
        WebsiteInfo.Theme selectedTheme = ((WebsiteColorAdapter) adapter).getSelectedTheme();
        // With no color selected, a toast is shown and no request is made.
        if (selectedTheme == null) {
            showToast("\u8bf7\u9009\u62e9\u989c\u8272\u540e\u518d\u63d0\u4ea4");
            return;
        }
        // Cancelling whatever call is held in request, including an unfinished theme-list load,
        // keeps its callback from running after this submit starts.
        if (request != null) {
            request.cancel();
        }
        LoadingDialog loadingDialog = new LoadingDialog((Activity) getContext());
        loadingDialog.show(getString(StringRes.modifying));
        Map<String, Object> params = new HashMap<>();
        params.put("id", preview.header.id);
        params.put("themeId", selectedTheme.id);
        HttpRequester.getInstance().request(ApiConfig.a + "/app/custom/update@@apiPermissionCode:APP_MICROSTORE_DECORATE", params, request = new RequestCallback<String>(this) {

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                loadingDialog.dismiss();
                // Only the id of the current theme object is overwritten with the submitted one
                // before the preview is broadcast again.
                preview.header.theme.id = selectedTheme.id;
                postPreview(preview, 1);
                WebsiteEditFragment.this.showToast("\u4fee\u6539\u6210\u529f");
                closeSelf();
            }

            @Override
            public void onFailure(int code, int status, String msg, String rawJson) {
                super.onFailure(code, status, msg, rawJson);
                loadingDialog.dismiss();
                WebsiteEditFragment.this.showToast(msg);
            }
        });
    }

    /**
     * 将工具箱列表转为JSON并提交更新
     */
    public final void submitToolbak() {
        // Each toolbar becomes one JSON object. Which of the id and defaultId keys are sent
        // depends on isDefault and isUserEdit.
        List<WebsiteInfo.Toolbar> data = ((WebsiteToolbarAdapter) adapter).getToolbars();
        JSONArray array = new JSONArray();
        for (WebsiteInfo.Toolbar item : data) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("websiteId", preview.header.id);
                obj.put("name", item.name);
                obj.put("url", item.url);
                obj.put("icon", item.icon);
                obj.put("isDefault", item.isDefault);
                // For a default toolbar, defaultId is the item's own defaultId, or its id when
                // that is empty; id is sent only once the user has edited it. Example: an unedited
                // default item with id "7" and an empty defaultId sends defaultId "7" and no id.
                if (item.isDefault == 1) {
                    if (!item.isUserEdit) {//未自定义的默认工具箱
                        if (TextUtils.isEmpty(item.defaultId)) {
                            obj.put("defaultId", item.id);
                        } else {
                            obj.put("defaultId", item.defaultId);
                        }
                    } else {//自定义后的默认工具箱
                        obj.put("id", item.id);
                        if (TextUtils.isEmpty(item.defaultId)) {
                            obj.put("defaultId", item.id);
                        } else {
                            obj.put("defaultId", item.defaultId);
                        }
                    }
                } else {//非默认工具箱
                    // A non-default toolbar sends its id only when edited; otherwise it goes
                    // without an id.
                    if (item.isUserEdit) {
                        obj.put("id", item.id);
                    }
                }
                obj.put("isAdd", item.isAdd);
                array.put(obj);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show(getString(StringRes.modifying));

        Map<String, Object> params = new HashMap<>();
        params.put("websiteId", preview.header.id);
        params.put("data", array);
        // This call is not stored in request, so loadThemeList and submitTheme do not cancel it.
        HttpRequester.getInstance().request(ApiConfig.a + "/app/custom/updateToolbar", params, new RequestCallback3<BCD<Object>>(this) {

            @Override
            public void onSuccess(BCD<Object> data) {
                super.onSuccess(data);
                loadingDialog.dismiss();
                WebsiteEditFragment.this.showToast("\u4fee\u6539\u6210\u529f");
                closeSelf();
            }

            @Override
            public void onFailure(int code, int status, String msg, BCD<Object> model) {
                super.onFailure(code, status, msg, model);
                loadingDialog.dismiss();
                // When a response model was parsed, its message is shown instead of msg.
                WebsiteEditFragment.this.showToast(model != null ? model.getMessage() : msg);
            }
        });
    }

    public final void postPreview(WebsitePreview preview, int type) {
        // Every broadcast goes through here. Listeners tell color changes from toolbar changes by
        // the type, 1 or 4.
        EventBus.getDefault().post(new WebsiteBus(preview, type));
    }

    /**
     * Holds the last theme-list load or theme submit so the next of either can cancel it. It is
     * replaced on each such call.
     */
    public Cancelable request;

    /**
     * This identity must match the setTag call below.
     */
    @InitialLoad(identity = "reqColorConfig")
    public final void loadThemeList() {
        if (request != null) {
            request.cancel();
        }
        // The loading view is drawn inside toolbarContainer, so only the panel area shows progress
        // or an error.
        LoadingDialog loadingDialog = new LoadingDialog(requireActivity(), toolbarContainer, this);
        loadingDialog.setTag("reqColorConfig");
        loadingDialog.show(getString(StringRes.loading_data));
        HashMap<String, Object> params = new HashMap<>();
        HttpRequester.getInstance().request(ApiConfig.a + "/app/custom/queryThemeList", params, request = new RequestCallback2<List<WebsiteUIColor>>(this) {

            @Override
            public void onSuccess(List<WebsiteUIColor> data) {
                super.onSuccess(data);
                loadingDialog.dismiss();
                WebsiteColorAdapter adapter = (WebsiteColorAdapter) WebsiteEditFragment.this.adapter;
                // Old entries are cleared first, so a reload replaces the colors instead of
                // appending them.
                adapter.getData().clear();
                for (WebsiteUIColor color : data) {
                    // Only the first color whose id equals the preview's current theme id is
                    // marked selected. If none matches, nothing is preselected and submitTheme
                    // will refuse until the user picks one.
                    if (TextUtils.equals(color.id, preview.header.theme.id)) {
                        color.isSelected = true;
                        break;
                    }
                }
                adapter.addData(data);
            }

            @Override
            public void onFailure(int code, int status, String msg, String rawJson) {
                super.onFailure(code, status, msg, rawJson);
                loadingDialog.showError(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 returns an edited or new toolbar. callback_position is its row, or -1
        // when the toolbar is new.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            WebsiteToolbarAdapter adapter = (WebsiteToolbarAdapter) this.adapter;
            WebsiteInfo.Toolbar toolbar = data.getParcelableExtra("callback_data");
            int postion = data.getIntExtra("callback_position", -1);
            if (postion >= 0) {
                // An edited toolbar replaces the row at its position before the toolbars are
                // refreshed and the preview is broadcast as type 4.
                adapter.getData().set(postion, toolbar);
                adapter.notifyItemChanged(postion);
                adapter.refreshToolbars();
                postPreview(preview, 4);
            } else {
                // A new toolbar is added only while canAddMore allows it; otherwise a toast is
                // shown and the result is dropped.
                if (!adapter.canAddMore()) {
                    showToast("\u6700\u591a\u53ea\u80fd\u6dfb\u52a04\u4e2a\u5de5\u5177");
                } else {
                    adapter.addItem(toolbar);
                    // After the add, the row second from the end is refreshed. Example: a list
                    // that grows to 5 entries refreshes index 3.
                    adapter.notifyItemChanged(adapter.getData().size() - 2);
                    adapter.refreshToolbars();
                    postPreview(preview, 4);
                }
            }
        }

    }

    /**
     * Placeholder that takes focus whenever it becomes visible, so its onKeyPreIme sees the back
     * key before the input method does.
     */
    public class BackKeyFrameLayout extends FrameLayout {
        public BackKeyFrameLayout(Context context) {
            super(context);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Back is handled here only while the fragment is visible; otherwise the key is passed
            // on as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK && WebsiteEditFragment.this.isVisible()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        // Tracking the first down makes the matching up report isTracking, so only
                        // a full press that started here closes the panel. Repeated downs and
                        // canceled presses do not.
                        state.startTracking(event, this);
                    }
                    // Consuming the down keeps the activity from handling back itself.
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.handleUpEvent(event);
                    }
                    if (event.isTracking() && !event.isCanceled()) {
                        closeSelf();
                        // Like cancel, back removes the panel and broadcasts the backup to undo
                        // the live edits.
                        postPreview(previewBackup, type);
                        return true;
                    }
                }
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (visibility == View.VISIBLE) {
                requestFocus();
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        if (enter) {
            // Entering slides the panel from one full own height below up into place; leaving
            // slides it the opposite way. Both run for 400 ms.
            anim = new TranslateAnimation(android.view.animation.Animation.RELATIVE_TO_SELF, 0,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 1,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the toolbar panel has finished sliding in, the keyboard is hidden.
                    if (type == 4) {
                        ViewUtils.hideKeyboard(getActivity(), toolbarContainer);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
        } else {
            anim = new TranslateAnimation(android.view.animation.Animation.RELATIVE_TO_SELF, 0,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 1);
        }
        anim.setDuration(400);
        return anim;
    }


}
