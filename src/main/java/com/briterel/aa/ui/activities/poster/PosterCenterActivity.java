/*
 * Shows posters in a pager, lets the user page through them and copy a poster's text, and renders
 * a poster's two share cards on demand. Launch extras, which a deep link may fill, decide whether
 * one poster or a list is fetched and whether a view count is reported. The two action buttons
 * call createPosterImage, which chains itself: the "1" render is stored as the user card, then a
 * "2" render as the product card, and then a PosterActionDialog opens. The loadingDialog and
 * actionDialog fields and the entity's card paths are shared between the click handlers and the
 * download callbacks.
 */
package com.briterel.aa.ui.activities.poster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.PosterEntity;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.ViewBindingActivity;
import com.briterel.aa.ui.widget.PosterActionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityPosterCenterBinding;
import unnamed.ApiConfig;
import unnamed.BaseRecyclerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CopywritingDialog;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import unnamed.DensityUtils;
import unnamed.DownloadProgressListener;
import unnamed.HashUtils;
import unnamed.HttpRequester;
import unnamed.IdRes;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.DeepLink;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import unnamed.RequestConfig;
import unnamed.SaveFileCallback;
import unnamed.ToastUtils;

/**
 * A single click listener serves all five buttons registered in initView, dispatched by view id in
 * onClick.
 */
public class PosterCenterActivity extends ViewBindingActivity<ActivityPosterCenterBinding> implements View.OnClickListener {

    public static final String TAG = PosterCenterActivity.class.getSimpleName();
    /**
     * The adapter's data index matches the pager's current item, and onClick relies on that to
     * find the visible poster.
     */
    public PosterAdapter adapter;

    /**
     * "2" fetches a list and any other value fetches one poster; "1" also reports a view count.
     * The value is also passed on to PosterActionDialog.
     */
    public String type;
    /**
     * Used to pick the starting page of a list and sent as articleId in loadDataTimes.
     */
    public String posterId;
    /**
     * A request path appended to ApiConfig.a, and used only when it starts with "/".
     */
    public String url;
    /**
     * Kept so permission results can be forwarded to the open dialog.
     */
    public PosterActionDialog actionDialog;
    /**
     * Shown while cards render, and dismissed on the final completion or on error.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSimpleHeader("海报中心");
        // Opened by an app link (fqzl://poster?type=..&id=..&url=..): its parameters become the extras.
        DeepLink link = IntentDataHelper.getInstance().parseDeepLink(getIntent());
        if (link != null) getIntent().putExtras(link.getExtras());
        // The adapter must exist before any load callback calls setNewData.
        initView();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null until a card action has opened a dialog.
        if (actionDialog != null) {
            actionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Missing extras or a missing "type" value leave the fields null and fall back to a single
     * poster.
     */
    public final void initData() {
        if(getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }
        if(getIntent().hasExtra("id")){
            posterId = getIntent().getStringExtra("id");
        }
        if(getIntent().hasExtra("url")){
            url = getIntent().getStringExtra("url");
        }
        // For example, "2" gives a list, "1" gives a single poster plus a view-count report, and
        // null gives a single poster only.
        if("2".equals(type)){
            loadPosterList(url);
        }else{
            loadSinglePoster(url);
        }
        if("1".equals(type)){
            loadDataTimes();
        }
    }

    public final void initView() {
        adapter = new PosterAdapter();
        getBinding().viewPager.setAdapter(adapter);

        getBinding().previousButton.setOnClickListener(this);
        getBinding().nextButton.setOnClickListener(this);
        getBinding().copyButton.setOnClickListener(this);
        getBinding().actionOneButton.setOnClickListener(this);
        getBinding().actionTwoButton.setOnClickListener(this);

    }

    /**
     * Renders one card by POSTing the poster URL, product code and user card data with the given
     * type, and saves the response to the external cache dir. The position is not sent in the
     * request; it is handed on to PosterActionDialog.
     */
    public final void createPosterImage(PosterEntity entity, String type, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("posterUrl", entity.getUrl());
        params.put("productCode", entity.getProductCode());
        params.put("userCarteVO", entity.getUserCarteVO());

        // The name comes from the URL plus the type, so a poster's two cards land in different
        // files and re-rendering the same pair reuses one name.
        String fileName = HashUtils.md5(entity.getUrl()+type, "utf-8");
        // The extension is whatever follows the last dot in the URL's last path segment. For
        // example, "poster.png" splits into ["poster", "png"] and gives ".png". A segment with no
        // dot falls back to ".jpg".
        String[] split = String.valueOf(Uri.parse(entity.getUrl()).getLastPathSegment()).split("\\.");
        if (split.length > 1) {
            fileName = fileName + "." + split[split.length - 1];
        } else {
            fileName = fileName + ".jpg";
        }

        File dir = getExternalCacheDir();
        File file = new File(dir, fileName);
        // Removes an earlier render of the same poster and type before the new response is saved.
        if(file.exists()){
            file.delete();
        }

        String filePath = file.getPath();
        // A JSON POST; the token header is added only for a logged-in user, otherwise the headers
        // are empty.
        RequestConfig multipartBody = RequestConfig.create().method("POST");
        multipartBody.setContentType("application/json;charset=UTF-8");
        HashMap<String, String> header = new HashMap<>();
        User2 loginResult = UserManager.getInstance().getUser();
        if (loginResult != null) {
            header.put("token", loginResult.getToken());
        }
        multipartBody.setHeaders(header);

        // SaveFileCallback writes the response to filePath. onComplete and onFileSaved both run
        // the same two-step handling.
        SaveFileCallback onPosterCard = new SaveFileCallback(filePath,new DownloadProgressListener(){
            @Override
            public void onStart() {
                DownloadProgressListener.super.onStart();
            }

            @Override
            public void onProgress(long progress, long max) {
                DownloadProgressListener.super.onProgress(progress, max);
            }

            @Override
            public void onComplete() {
                DownloadProgressListener.super.onComplete();
                // 先保存用户卡片并再次请求，第二次保存产品卡片后弹出操作框
                if(entity.getUserCard() == null){
                    entity.setUserCard(filePath);
                    createPosterImage(entity, "2", position);
                }else{
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    entity.setProductCard(filePath);
                    actionDialog = new PosterActionDialog(PosterCenterActivity.this, entity, position, PosterCenterActivity.this.type, entity.getId()).showDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                DownloadProgressListener.super.onError(e);
                // Clearing the user card means the next action tap renders again from type "1".
                entity.setUserCard(null);
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }){
            @Override
            public void onFileSaved(String filePath) {
                // Runs on the UI thread because it dismisses and shows dialogs and starts the next
                // request.
                runOnUiThread(() ->  {
                    if(entity.getUserCard() == null){
                        entity.setUserCard(filePath);
                        createPosterImage(entity, "2", position);
                    }else{
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        entity.setProductCard(filePath);
                        actionDialog = new PosterActionDialog(PosterCenterActivity.this, entity, position, PosterCenterActivity.this.type, entity.getId()).showDialog();
                    }
                });
            }

        };

        HttpRequester.getInstance().requestWithForm(ApiConfig.a + "/app/material/product/createPosterImg", null,
                params, null, multipartBody, onPosterCard);
    }

    /**
     * 请求数据统计次数接口
     */
    public final void loadDataTimes() {
        // Reports a view with type "1", the agent id and posterId. Nothing is sent without a
        // logged-in user.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "1");
        // This is only reported for a logged-in user.
        User2 user = UserManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        params.put("agentId", user.getUserId());
        params.put("articleId", posterId);

        // The response is ignored.
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/material/dataTimes", params, new RequestCallback<List<PosterEntity>>(PosterCenterActivity.this) {
            @Override
            public void onSuccess(List<PosterEntity> posterList) {

            }
        });
    }

    /**
     * 根据url获取海报详情
     */
    public final void loadSinglePoster(String url) {
        // Only a path is put after the API address: other text there could change the host.
        if (url == null || !url.startsWith("/")) return;
        Map<String, Object> params = new HashMap<>();
        HttpRequester.getInstance().get(ApiConfig.a + url, params, new RequestCallback<PosterEntity>(PosterCenterActivity.this) {
            @Override
            public void onSuccess(PosterEntity singlePoster) {
                // A null response leaves the pager empty.
                if(singlePoster == null){
                    return;
                }

                // A one-poster list, so the paging buttons are hidden.
                List<PosterEntity> list = new ArrayList<>();
                list.add(singlePoster);
                getBinding().previousButton.setVisibility(View.GONE);
                getBinding().nextButton.setVisibility(View.GONE);
                adapter.setNewData(list);
            }
        });
    }


    /**
     * 根据url获取海报列表
     */
    public final void loadPosterList(String url) {
        // A path only, as in loadSinglePoster.
        if (url == null || !url.startsWith("/")) return;
        Map<String, Object> params = new HashMap<>();

        HttpRequester.getInstance().get(ApiConfig.a + url, params, new RequestCallback<List<PosterEntity>>(PosterCenterActivity.this) {
            @Override
            public void onSuccess(List<PosterEntity> posterList) {
                if(posterList == null){
                    return;
                }

                // Paging buttons show only for two or more posters: a size of 1 gives GONE and a
                // size of 3 gives VISIBLE.
                ArrayList<PosterEntity> list = new ArrayList<>(posterList);
                getBinding().previousButton.setVisibility(list.size() < 2 ? View.GONE : View.VISIBLE);
                getBinding().nextButton.setVisibility(list.size() < 2 ? View.GONE : View.VISIBLE);
                adapter.setNewData(list);

                // Jumps without animation to the first poster whose id equals posterId. If none
                // match, the current page is left as it is.
                for(int i = 0; i < list.size(); i++){
                    if(list.get(i).getId() != null && list.get(i).getId().equals(posterId)){
                        getBinding().viewPager.setCurrentItem(i, false);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Previous: from page 0 the target is -1, so a toast is shown instead of moving.
        if (v.getId() == IdRes.previousButton) {
            //左翻页
            int currentPage = getBinding().viewPager.getCurrentItem() - 1;
            if(currentPage < 0){
                ToastUtils.showToast(PosterCenterActivity.this, "已经是第一张了", false, -1, 0xBB000000);
            }else{
                getBinding().viewPager.setCurrentItem(currentPage);
            }
        } else if (v.getId() == IdRes.nextButton) {
            //右翻页
            int currentPage = getBinding().viewPager.getCurrentItem() + 1;
            // With 3 posters on page 2 the target is 3, which is past the last index 2, so a toast
            // is shown.
            if(currentPage > adapter.getData().size() - 1){
                ToastUtils.showToast(PosterCenterActivity.this, "已经是最后一张了", false, -1, 0xBB000000);
            }else{
                getBinding().viewPager.setCurrentItem(currentPage);
            }
        }else if (v.getId() == IdRes.copyButton) {
            //复制文案
            if (adapter.getData().isEmpty()) return;
            PosterEntity posterEntity = adapter.getData().get(getBinding().viewPager.getCurrentItem());
            if(TextUtils.isEmpty(posterEntity.getCopywriting())){
                Toast toast = Toast.makeText(PosterCenterActivity.this, "暂无文案", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                // The text is copied only after the user confirms in the dialog.
                new CopywritingDialog(PosterCenterActivity.this)
                        .setContent(posterEntity.getCopywriting())
                        .setOnConfirmListener(() -> {
                            copyCopywriting(posterEntity);
                        }).show();
            }
        } else if (v.getId() == IdRes.actionOneButton) {
            if (adapter.getData().isEmpty()) return;
            PosterEntity posterEntity = adapter.getData().get(getBinding().viewPager.getCurrentItem());
            // Cards render lazily. The first tap renders both behind a loading dialog, and later
            // taps reuse the stored user card and open the dialog at once.
            if(posterEntity.getUserCard() == null){
                loadingDialog = new LoadingDialog(PosterCenterActivity.this);
                loadingDialog.show("加载中...");
                createPosterImage(posterEntity, "1", 1);
            }else{
                actionDialog = new PosterActionDialog(PosterCenterActivity.this, posterEntity, 1, type, posterEntity.getId()).showDialog();
            }
        } else if (v.getId() == IdRes.actionTwoButton) {
            if (adapter.getData().isEmpty()) return;
            PosterEntity posterEntity = adapter.getData().get(getBinding().viewPager.getCurrentItem());
            if(posterEntity.getUserCard() == null){
                loadingDialog = new LoadingDialog(PosterCenterActivity.this);
                loadingDialog.show("加载中...");
                // Action two passes 2 as the position, where action one passes 1.
                createPosterImage(posterEntity, "1", 2);
            }else{
                actionDialog = new PosterActionDialog(PosterCenterActivity.this, posterEntity, 2, type, posterEntity.getId()).showDialog();
            }
        }
    }

    /**
     * Copies the poster's text to the clipboard as a plain-text clip with a fixed label. Empty
     * text shows a failure toast instead.
     */
    private void copyCopywriting(PosterEntity item) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String text = item.getCopywriting();
        if (!TextUtils.isEmpty(text)) {
            ClipData mClipData = ClipData.newPlainText("Label", text);
            cm.setPrimaryClip(mClipData);
            Toast toast = Toast.makeText(PosterCenterActivity.this, "文案复制成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(PosterCenterActivity.this, "文案复制失败", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Binds each poster image using the poster item layout. The 8dp corner radius is converted to
     * pixels once, in the constructor.
     */
    public static class PosterAdapter extends BaseRecyclerAdapter<PosterEntity, RecyclerViewHolder> {

        public int cornerRadius;

        public PosterAdapter() {
            super(LayoutIds.itemPoster);
            cornerRadius = DensityUtils.dp2px(8.0F);
        }

        @Override
        public void convert(RecyclerViewHolder holder, PosterEntity item) {
            // Loads the poster URL through Glide into a custom target, with full disk caching and
            // rounded corners.
            ImageView imageView = holder.getView(IdRes.posterImage);
            try {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new RoundedCorners(cornerRadius));
                // The view tag holds the target from the previous bind. Clearing it stops an older
                // load for a recycled view from replacing the new image.
                Object previousTarget = imageView.getTag();
                if (previousTarget instanceof CustomTarget) {
                    com.bumptech.glide.Glide.with(imageView.getContext()).clear((CustomTarget<?>) previousTarget);
                }
                // A null URL is loaded as an empty string.
                CustomTarget<Drawable> target = com.bumptech.glide.Glide.with(imageView.getContext())
                        .load(item.getUrl() == null ? "" : item.getUrl())
                        .apply(options).into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                imageView.setImageDrawable(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                // Stored here so the next bind of this view can clear it.
                imageView.setTag(target);
            } catch (Exception e) {
                // Any failure is only logged, and the image is left unchanged.
                Log.i(TAG, "convert: " + e.toString());
            }

        }
    }
}
