/*
 * Binds ShareHelper feed entries into list rows and runs each row's share, like, article and media
 * actions. convert fills a row and picks one media block by momentsType: 6 shows an image grid, 7
 * a video cover and 8 an article card. The share button leads to shareByType, which takes one of
 * three paths. It can copy the text and start a chain of DownLoadActivity launches. It can render
 * a single image into a card that is uploaded and handed to ShareActivity. It can hand a webpage
 * to ShareActivity. The three launchers are registered in the constructor and their callbacks
 * share progressDialog, while recordShare bumps a row's share count once a share counts.
 */
package com.briterel.aa.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.Share;
import com.briterel.aa.entry.ShareHelper;
import com.briterel.aa.entry.ShareHelperSettings;
import com.briterel.aa.entry.UploadFile;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.activities.DownLoadActivity;
import com.briterel.aa.ui.activities.ShareActivity;
import com.briterel.aa.ui.activities.ShowGalleryActivity;
import com.briterel.aa.ui.activities.VideoPlayerActivity;
import com.briterel.aa.ui.activities.WebActivity;
import com.briterel.aa.ui.widget.ShareHelperPbcPreview;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityOptionsCompat;
import unnamed.ApiConfig;
import com.briterel.aa.ui.BaseActivity;
import unnamed.BaseRecyclerAdapter;
import unnamed.CacheStore;
import unnamed.CustomDialog;
import unnamed.DateFormatter;
import unnamed.DrawableRes;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.RecyclerViewHolder;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import unnamed.StringRes;

/**
 * Rows are held as Object and cast to ShareHelper in convert and in the click handlers, so every
 * item placed in the data list has to be a ShareHelper or binding throws ClassCastException.
 */
public class ShareHelperAdapter extends BaseRecyclerAdapter<Object, RecyclerViewHolder> {
    /**
     * Assigned by onImageCopyConfirm, onVideoCopyConfirm and onDownloadResult just before a
     * download chain starts, and dismissed by the launcher callbacks when the chain ends or a step
     * does not report success; the null checks cover results that arrive before any chain has set
     * it.
     */
    public LoadingDialog progressDialog;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter; renderPreviewDelayed uses it to delay drawing the share card.
     */
    public Handler handler = new Handler();
    /**
     * Receives each image result from DownLoadActivity; its callback relaunches DownLoadActivity
     * through this same launcher for the next URL until the list is exhausted.
     */
    public final ActivityResultLauncher<Intent> imageDownloadLauncher;
    public final ActivityResultLauncher<Intent> videoDownloadLauncher;
    /**
     * Receives every ShareActivity result and hands it to onDownloadResult, whether the sheet was
     * opened by the single-image card or by the article share.
     */
    public final ActivityResultLauncher<Intent> shareLauncher;

    /**
     * All launchers are registered here because androidx only allows registerForActivityResult
     * before the caller reaches STARTED, so the adapter has to be constructed early, for example
     * in onCreate. The layout id goes to the base class along with null initial data.
     */
    public ShareHelperAdapter(ActivityResultCaller registry, RecyclerView recyclerView) {
        super(LayoutIds.share_helper_item, null);
        imageDownloadLauncher = registry.registerForActivityResult(
                new StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // RESULT_DOWNLOADED (1), not RESULT_OK, marks one finished download in a chain.
                        // Other codes and a missing Intent end the chain and close the
                        // progress dialog.
                        if (result.getResultCode() == DownLoadActivity.RESULT_DOWNLOADED && result.getData() != null) {
                            // The URL list and current position are read back from the result
                            // Intent, not from adapter fields, so the chain keeps no per-step
                            // state in the adapter other than progressDialog.
                            ArrayList<String> task =
                                    result.getData().getStringArrayListExtra("task");
                            int index = result.getData().getIntExtra("index", -1);
                            // Worked example: with three URLs, a returned index of 0 becomes 1 and
                            // URL 1 is launched; index 1 becomes 2; index 2 fails 2 < 2 and the
                            // chain ends. A missing index reads as -1 and also ends it.
                            if (index >= 0 && index < (task.size() - 1)) {
                                index++;
                                Intent intent =
                                        new Intent(context, DownLoadActivity.class);
                                intent.putExtra("url", task.get(index));
                                intent.putExtra("mime", "image/*");
                                intent.putExtra("show_loading", false);
                                intent.putExtra("INSERT_IMAGE", true);
                                intent.putExtra("task", task);
                                intent.putExtra("index", index);
                                // launchWX is copied forward unchanged at every step so the final
                                // step still knows whether to open the external app.
                                intent.putExtra("launchWX",
                                        result.getData().getBooleanExtra(
                                                "launchWX", false));
                                intent.putExtra("INSERT_IMAGE", true);
                                imageDownloadLauncher.launch(intent);
                            } else {
                                // Last step reached: close the chain's dialog, show the completion
                                // toast, and open the external app only when the flag carried
                                // through the chain is true.
                                if (progressDialog != null) progressDialog.dismiss();
                                Toast.makeText(context, "下载完毕",
                                        Toast.LENGTH_SHORT).show();
                                if (result.getData().getBooleanExtra("launchWX", false)) {
                                    openWeChat();
                                }
                            }
                        } else if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
        );
        // Same chain logic as imageDownloadLauncher; it differs only in the video MIME type and in
        // relaunching through itself.
        videoDownloadLauncher = registry.registerForActivityResult(
                new StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == DownLoadActivity.RESULT_DOWNLOADED && result.getData() != null) {
                            ArrayList<String> task =
                                    result.getData().getStringArrayListExtra("task");
                            int index = result.getData().getIntExtra("index", -1);
                            if (index >= 0 && index < (task.size() - 1)) {
                                index++;
                                Intent intent =
                                        new Intent(context, DownLoadActivity.class);
                                intent.putExtra("url", task.get(index));
                                intent.putExtra("mime", "video/*");
                                intent.putExtra("show_loading", false);
                                intent.putExtra("INSERT_IMAGE", true);
                                intent.putExtra("task", task);
                                intent.putExtra("index", index);
                                intent.putExtra("launchWX",
                                        result.getData().getBooleanExtra(
                                                "launchWX", false));
                                intent.putExtra("INSERT_IMAGE", true);
                                // Relaunching through this launcher keeps every later step of a
                                // video chain routed back to this callback, so image and video
                                // chains never mix.
                                videoDownloadLauncher.launch(intent);
                            } else {
                                if (progressDialog != null) progressDialog.dismiss();
                                Toast.makeText(context, "下载完毕",
                                        Toast.LENGTH_SHORT).show();
                                if (result.getData().getBooleanExtra("launchWX", false)) {
                                    openWeChat();
                                }
                            }
                        } else if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
        );
        shareLauncher = registry.registerForActivityResult(
                new StartActivityForResult(),
                result -> onDownloadResult(result)
        );
    }

    /**
     * Reports a cut-off text by checking for ellipsized characters on line index 2, the third
     * line. The line-count test must come first because getEllipsisCount(2) needs that line to
     * exist. getLayout can return null before layout, so convert calls this through post.
     */
    public static void updateExpandButton(TextView textView, RecyclerViewHolder holder) {
        Layout layout = textView.getLayout();
        if ((layout.getLineCount() >= 3) && (layout.getEllipsisCount(2) > 0)) {
            holder.setText(IdRes.tv_share_helper_expand, "全文");
            holder.getView(IdRes.tv_share_helper_expand).setVisibility(View.VISIBLE);
        } else {
            holder.getView(IdRes.tv_share_helper_expand).setVisibility(View.GONE);
        }
    }

    /**
     * The current cap decides the direction: exactly 3 means collapsed, so the cap is lifted to
     * Integer.MAX_VALUE and the button gets the collapse label; any other cap is set back to 3
     * with the expand label.
     */
    public static void toggleContentLines(TextView textView, RecyclerViewHolder holder, View v) {
        if (textView.getMaxLines() == 3) {
            holder.setText(IdRes.tv_share_helper_expand, "收起");
            textView.setMaxLines(Integer.MAX_VALUE);
        } else {
            holder.setText(IdRes.tv_share_helper_expand, "全文");
            textView.setMaxLines(3);
        }
    }

    /**
     * Row click handlers; convert binds each one in a lambda that captures the row's item, so the
     * item they act on is the one bound at that time.
     */
    private void onLikeClick(ShareHelper item, View v) {
        toggleLike((ImageView) v, item);
    }

    private void onArticleClick(ShareHelper item, View view) {
        openArticle(item.url);
    }

    /**
     * A row without a video URL ignores the click. The player gets the cover ImageView and a cover
     * URL built with the same snapshot suffix that convert uses, so both show the same frame; any
     * exception from the launch, including the Activity cast, is printed and swallowed.
     */
    private void onVideoClick(String url, RecyclerViewHolder holder, View view) {
        if (url == null) return;
        try {
            ImageView imageView = holder.getView(IdRes.iv_share_helper_video_cover);
            VideoPlayerActivity.launch((Activity) context, url, url + "?x-oss-process=video/snapshot,t_1000,f_jpg,w_0,h_0,m_fast,ar_auto", imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slots are filled by child index, so child i of the chosen layout pairs with image URL i;
     * children that are not visible leave null entries. count comes from convert as min(image
     * count, 9), and position is the clicked child's index.
     */
    private void openGallery(int count, ViewGroup gridLayout, ShareHelper item, int position,
            View v) {
        ImageView[] imageViews = new ImageView[count];
        String[] url = new String[count];
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            if (gridLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                imageViews[i] = (ImageView) gridLayout.getChildAt(i);
                url[i] = item.getImages().get(i);
            }
        }
        ShowGalleryActivity.show((Activity) context, imageViews, position, url);
    }

    /**
     * A valid user whose type is "1" is sent to the route cached under KEY_LOGIN_ROUTE instead of
     * sharing. Every other case, including no valid user, goes to shareByType with the row's
     * current absolute adapter position.
     */
    private void onShareClick(Object item, RecyclerViewHolder holder, View v) {
        if (UserManager.getInstance().hasValidUser(context) &&
                UserManager.getInstance().getUser().getUserType().equals("1")) {
            IntentDataHelper.getInstance().openUrl(v.getContext(),
                    CacheStore.getInstance().getString(CacheStore.KEY_LOGIN_ROUTE, ""));
        } else {
            shareByType((ShareHelper) item, holder.getAbsoluteAdapterPosition());
        }
    }

    /**
     * Only RESULT_OK with data continues. The target extra selects the path. The download option
     * from the single-image sheet starts a one-item image download chain. Any other target calls
     * recordShare with the item and index carried back in the result.
     */
    private void onDownloadResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null) {
            String target = result.getData().getStringExtra("target");
            // Called on every OK result before the target is compared, whichever target came back.
            ShareActivity.setTarget("ShareHelperDownloadImage");
            if (TextUtils.equals(target, "ShareHelperDownloadImage")) {
                Share.Image shareData = result.getData().getParcelableExtra("share_data");
                // A one-element list makes the image callback test 0 < 0, which is false, so the
                // chain finishes after this single download.
                ArrayList<String> task = new ArrayList<>();
                task.add(shareData.image);
                progressDialog = new LoadingDialog((Activity) context);
                progressDialog.show("下载中...");
                Intent intent =
                        new Intent(context, DownLoadActivity.class);
                intent.putExtra("url", task.get(0));
                intent.putExtra("mime", "image/*");
                intent.putExtra("show_loading", false);
                intent.putExtra("INSERT_IMAGE", true);
                intent.putExtra("task", task);
                intent.putExtra("index", 0);
                // launchWX comes from the result and defaults to false, so the external app opens
                // only when ShareActivity sends the flag back as true.
                intent.putExtra("launchWX",
                        result.getData().getBooleanExtra(
                                "launchWX", false));
                intent.putExtra("INSERT_IMAGE", true);
                imageDownloadLauncher.launch(intent);
            } else {
                ShareHelper shareData = result.getData().getParcelableExtra("task");
                recordShare(shareData, result.getData().getIntExtra("index", 0));
            }
        }
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object item) {
        // Holders are reused by RecyclerView, so every visibility, text, icon and listener below
        // is set on each bind, covering both the shown and hidden case.
        ShareHelper shareHelper = (ShareHelper) item;
        holder.setText(IdRes.tv_share_helper_name, shareHelper.roleName);
        // 头像
        ImageView profileImageView = holder.getView(IdRes.iv_share_helper_profile);
        ImageLoader.loadWithPlaceholder(context, shareHelper.headImage,
                profileImageView, DrawableRes.c_default_img);

        holder.setText(IdRes.tv_share_helper_time, shareHelper.getTime());

        // 标签
        ViewGroup tagLayout = (ViewGroup) holder.getView(IdRes.ll_share_helper_tags);
        // The tag row expects at least three child TextViews. At most three tags are shown and
        // extra tags are dropped; for example two tags make slots 0 and 1 visible and slot 2 GONE.
        TextView[] tvTags = new TextView[3];
        tvTags[0] = (TextView) tagLayout.getChildAt(0);
        tvTags[1] = (TextView) tagLayout.getChildAt(1);
        tvTags[2] = (TextView) tagLayout.getChildAt(2);
        if (shareHelper.getTags().size() > 0) {
            for (int i = 0; i < 3; i++) {
                if (i < shareHelper.getTags().size()) {
                    tvTags[i].setText(shareHelper.getTags().get(i));
                    tvTags[i].setVisibility(View.VISIBLE);
                } else {
                    tvTags[i].setVisibility(View.GONE);
                }
            }
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        TextView tvContent = holder.getView(IdRes.tv_share_helper_content);
        tvContent.setText(shareHelper.content);
        // The cap goes back to 3 on every bind so a reused holder that was expanded starts
        // collapsed. The expand check runs after layout through post, when the line count is
        // known.
        tvContent.setMaxLines(3);
        tvContent.post(() -> updateExpandButton(tvContent, holder));
        View expandBtn = holder.getView(IdRes.tv_share_helper_expand);
        expandBtn.setOnClickListener(v -> toggleContentLines(tvContent, holder, v));

        // 签名
        if (!TextUtils.isEmpty(shareHelper.sign)) {
            holder.getView(IdRes.ll_share_helper_sign).setVisibility(View.VISIBLE);
            holder.setText(IdRes.tv_share_helper_sign, shareHelper.sign);
        } else {
            holder.getView(IdRes.ll_share_helper_sign).setVisibility(View.GONE);
        }
        // The share count is formatted with %s, so it prints whatever shareTimes holds;
        // recordShare increments that field and rebinds the row.
        holder.setText(IdRes.tv_share_helper_share_times, String.format("%s次分享", shareHelper.shareTimes));
        // isCollent 1 means collected and shows the gold icon; any other value shows the white
        // one. toggleLike flips the same field and icon without a rebind.
        if (shareHelper.isCollent == 1) {
            holder.setImageResource(IdRes.iv_share_helper_collect, DrawableRes.c_fav_gold_img);
        } else {
            holder.setImageResource(IdRes.iv_share_helper_collect, DrawableRes.c_fav_white_img);
        }

        holder.getView(IdRes.iv_share_helper_collect).setOnClickListener(v -> onLikeClick(shareHelper, v));
        // 图片
        ViewGroup gridLayout = holder.getView(IdRes.fl_share_helper_images);
        // 链接
        ViewGroup articleLayout = holder.getView(IdRes.ll_share_helper_article);
        // 视频
        ViewGroup s7Layout = holder.getView(IdRes.fl_share_helper_video);
        // momentsType selects exactly one media block: 8 article, 7 video and 6 images; any other
        // value hides all three.
        if (shareHelper.momentsType == 8) {
            gridLayout.setVisibility(View.GONE);
            s7Layout.setVisibility(View.GONE);
            articleLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadDefault(context, shareHelper.article.coverImg,
                    holder.getView(IdRes.iv_share_helper_article_cover));
            holder.setText(IdRes.tv_share_helper_article_title, shareHelper.article.title);
            // publishTime is parsed with the pattern shown. A date that is today prints month-day
            // only, and any other date prints year-month-day, followed by the read count.
            long timestamp = DateFormatter.parseToMillis(shareHelper.article.publishTime,
                    "yyyy-MM-dd HH:mm:ss");
            String s;
            if (DateFormatter.isToday(timestamp)) {
                s = DateFormatter.format(timestamp, "MM-dd");
            } else {
                s = DateFormatter.format(timestamp, "yyyy-MM-dd");
            }
            holder.setText(IdRes.tv_share_helper_article_info, shareHelper.article.readTimes + " 阅读  " + s);
            articleLayout.setOnClickListener(v -> onArticleClick(shareHelper, v));
        } else if (shareHelper.momentsType == 7) {
            gridLayout.setVisibility(View.GONE);
            articleLayout.setVisibility(View.GONE);
            s7Layout.setVisibility(View.VISIBLE);
            // Only the first URL of the image list is used as the video. With an empty or null
            // list, url stays null and onVideoClick ignores the click.
            String url = null;
            List<String> images = shareHelper.getImages();
            if (images != null && images.size() > 0) {
                url = images.get(0);
            }
            String finalUrl = url;
            s7Layout.setOnClickListener(v -> onVideoClick(finalUrl, holder, v));
            // 视频封面
            ImageLoader.loadDefault(context,
                    url + "?x-oss-process=video/snapshot,t_1000,f_jpg,w_0,h_0,m_fast,ar_auto",
                    holder.getView(IdRes.iv_share_helper_video_cover));
        } else if (shareHelper.momentsType == 6) {
            articleLayout.setVisibility(View.GONE);
            s7Layout.setVisibility(View.GONE);
            if (shareHelper.getImages().size() > 0) {
                gridLayout.setVisibility(View.VISIBLE);
                // The child of the grid at index count-1 is the one made visible, and its first
                // count children receive the images. Example: 4 images give targetIndex 3, so only
                // child 3 shows; 12 images are capped at 9, giving child 8.
                int targetIndex = Math.min(shareHelper.getImages().size(), 9) - 1;
                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    if (i == targetIndex) {
                        gridLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        gridLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                ViewGroup imageLayout = (ViewGroup) gridLayout.getChildAt(targetIndex);
                int count = Math.min(shareHelper.getImages().size(), 9);
                ImageView imageView;
                String url;
                for (int i = 0; i < count; i++) {
                    imageView = (ImageView) imageLayout.getChildAt(i);
                    url = shareHelper.getImages().get(i);
                    ImageLoader.loadWithPlaceholder(context,
                            url, imageView,
                            DrawableRes.c_photo_img);
                    // The loop index is copied into a local because a lambda can only capture
                    // effectively final variables, and each image view needs its own index.
                    int position = i;
                    imageView.setOnClickListener(v -> openGallery(count, imageLayout,
                            shareHelper, position, v));
                }
            } else {
                gridLayout.setVisibility(View.GONE);
            }
        } else {
            gridLayout.setVisibility(View.GONE);
            s7Layout.setVisibility(View.GONE);
            articleLayout.setVisibility(View.GONE);
        }

        View shareBtn = holder.getView(IdRes.tv_share_helper_edit);
        // The share button shows only when isShare is set; hidden rows get no new listener.
        if (shareHelper.isShare) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(v -> onShareClick(item, holder, v));
        } else {
            shareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on momentsType: 6 images, 7 video, 8 article; other types do nothing. sign is
     * empty when there is no signature, or a newline, a fixed character and the signature, and it
     * is appended to every piece of copied text.
     */
    public void shareByType(ShareHelper item, int position) {
        String sign = TextUtils.isEmpty(item.sign) ? "" : "\n" + "\uD83C\uDF1E" + item.sign;
        if (item.momentsType == 6) {
            ArrayList<String> urlsList = item.getImages();
            // A single image goes through the rendered-card path. Two or more images are all
            // downloaded to the gallery after the dialog is confirmed. An empty list also takes
            // the dialog path, and its confirm handler only copies the text.
            if (urlsList.size() == 1) {
                shareSingleImage(item, position, urlsList);
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle("文字、图片复制保存成功")
                        .setMessage("打开微信朋友圈，可直接粘贴文字，并从手机相册选取图片");
                builder.setNegativeButton(context.getString(StringRes.cancel),
                        (dialog, which) -> cancelImageDialog(dialog, which));
                builder.setPositiveButton(context.getString(StringRes.confirm),
                        (dialog, which) -> onImageCopyConfirm(item, position, sign, urlsList,
                                dialog, which));
                builder.create().show();
            }
        } else if (item.momentsType == 7) {
            // Video shares always go through the confirm dialog. Confirming records the share,
            // copies the text and starts the video download chain.
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle("文字、视频复制保存成功")
                    .setMessage("打开微信朋友圈，可直接粘贴文字，并从手机相册选取视频");
            builder.setNegativeButton(context.getString(StringRes.cancel),
                    (dialog, which) -> cancelVideoDialog(dialog, which));
            builder.setPositiveButton(context.getString(StringRes.confirm),
                    (dialog, which) -> onVideoCopyConfirm(item, position, sign, dialog, which));
            builder.create().show();
        } else if (item.momentsType == 8) {
            // Articles copy the text and open ShareActivity with a webpage entry whose link
            // carries the article URL percent-encoded as a query value. No share is recorded here;
            // recordShare runs later from onDownloadResult when ShareActivity returns RESULT_OK
            // with a target other than the download option.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clip =
                    ClipData.newPlainText("Label", item.content + sign);
            clipboard.setPrimaryClip(clip);
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtra("target", new String[]{"wx", "pyq"});
            intent.putExtra("share_data", new Share.Webpage(item.article.title,
                    item.content + sign,
                    "https://h5.app.example/friends/articleDetail?url="
                            + URLEncoder.encode(item.url), item.article.coverImg));

            // index and task are sent under the same extra names that onDownloadResult reads from
            // the result to call recordShare for this row.
            intent.putExtra("index", position);
            intent.putExtra("task", item);
            intent.putExtra("launchWX", true);
            // Zero resource ids for both animations make the transition run with no animation.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, 0,
                    0);
            shareLauncher.launch(intent, options);
        }
    }

    /**
     * Starts a fixed external launcher component by explicit package and class name.
     * FLAG_ACTIVITY_NEW_TASK lets the start work from the adapter's context, and startActivity
     * throws ActivityNotFoundException when that component is not installed.
     */
    public final void openWeChat() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cmp = new ComponentName(
                "com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setComponent(cmp);
        context.startActivity(intent);
    }

    /**
     * Steps in order: fetch the card settings, copy the text, let ShareHelperPbcPreview load the
     * first image, wait after the load, draw the view into a bitmap, save it as a JPEG in the
     * cache, upload it, and open ShareActivity with the uploaded URL. The loading dialog is
     * dismissed on request failure, on image-load failure, on upload failure and on upload
     * success. The share is recorded only later, through onDownloadResult.
     */
    public final void shareSingleImage(ShareHelper item, int position, ArrayList<String> urlsList) {
        LoadingDialog dialog = new LoadingDialog((Activity) context);
        dialog.show(context.getResources().getString(StringRes.loading));
        HttpRequester.getInstance().get(ApiConfig.a + "/api/userCarte/query/detail",
                null, new RequestCallback<ShareHelperSettings>((BaseActivity) context) {
                    @Override
                    public void onSuccess(ShareHelperSettings data) {
                        super.onSuccess(data);
                        String sign = TextUtils.isEmpty(item.sign) ? "" : "\n" + "\uD83C\uDF1E" + item.sign;
                        ClipboardManager clipboard = (ClipboardManager)
                                context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip =
                                ClipData.newPlainText("Label", item.content + sign);
                        clipboard.setPrimaryClip(clip);
                        ShareHelperPbcPreview view = new ShareHelperPbcPreview(context);
                        view.setOnLoadCompleteListener(() -> renderPreviewDelayed(view, dialog,
                                            item, position));
                        // Without the image there is no card to share: the loading dialog closes.
                        view.setOnLoadFailedListener(() -> {
                            dialog.dismiss();
                            Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
                        });
                        // Binding with the screen width starts the image load, and exactly one of
                        // the two listeners set above reports how it ended.
                        view.bindSettings(data, urlsList.get(0),
                                context.getResources().getDisplayMetrics().widthPixels);
                    }

                    @Override
                    public void onFailure(int networkStatus, int serverStatus, String statusText, String logicErrorMsg) {
                        super.onFailure(networkStatus, serverStatus, statusText, logicErrorMsg);
                        dialog.dismiss();
                    }

                    private void renderPreviewDelayed(ShareHelperPbcPreview view, LoadingDialog dialog,
                            ShareHelper item, int position) {
                        // The drawing starts a fixed 1000 ms after the load callback, on the
                        // handler's thread.
                        handler.postDelayed(() -> renderPreview(view, dialog,
                                    item, position), 1000);
                    }

                    private void renderPreview(ShareHelperPbcPreview view, LoadingDialog dialog,
                            ShareHelper item, int position) {
                        // The preview is never added to a window here, so it is measured and laid
                        // out by hand. Width is exact and height unbounded, and the final layout
                        // uses the measured size so the bitmap holds the whole card. Example: a
                        // 1080-pixel screen and a card that measures 2400 tall give a 1080×2400
                        // bitmap.
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        // 让View 布局到指定size
                        view.layout(0, 0, width, height);

                        // 测量时告诉View 期望的size
                        view.measure(
                                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));

                        // 布局到测量后的size
                        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                        width = view.getWidth();
                        height = view.getHeight();

                        // The bitmap is ARGB_8888 at the view's full size. It is filled white
                        // before drawing because JPEG has no alpha channel, so transparent areas
                        // would otherwise not come out white.
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);

                        view.layout(0, 0, width, height);
                        view.draw(canvas);
                        // A timestamped name gives each render its own cache file. If writing
                        // throws, the file is deleted, and uploadImage then returns without
                        // sending anything because the file no longer exists.
                        File file = new File(context.getCacheDir(),
                                "IMG_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                            }
                        } catch (Exception e) {
                            file.delete();
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The upload outcome drives the rest. Failure shows the server's status
                        // text. Success registers the download option and opens ShareActivity with
                        // the uploaded image URL and the copied text.
                        uploadImage(file,
                                new RequestCallback3<UploadFile>() {
                                    @Override
                                    public void onFailure(
                                            int networkStatus,
                                            int serverStatus,
                                            String statusText,
                                            UploadFile logicErrorMsg) {
                                        super.onFailure(networkStatus, serverStatus, statusText,
                                                logicErrorMsg);
                                        dialog.dismiss();
                                        Toast.makeText(context,
                                                statusText, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(UploadFile data) {
                                        super.onSuccess(data);
                                        dialog.dismiss();
                                        String sign = TextUtils.isEmpty(item.sign) ? "" : "\n" + "\uD83C\uDF1E" + item.sign;
                                        // The option key here must equal the target string that
                                        // onDownloadResult compares against, or choosing it would
                                        // be handled as a normal share.
                                        ShareActivity.addOption("ShareHelperDownloadImage",
                                                new ShareActivity.Option(
                                                        "下载图片",
                                                        DrawableRes.share_helper_image_download));
                                        Intent intent = new Intent(context, ShareActivity.class);
                                        intent.putExtra("target",
                                                new String[]{"wx", "pyq","ShareHelperDownloadImage"});
                                        intent.putExtra("share_data",
                                                new Share.Image(data.getUrl(),
                                                        item.content + sign));

                                        intent.putExtra("index", position);
                                        intent.putExtra("task", item);
                                        ActivityOptionsCompat options =
                                                ActivityOptionsCompat.makeCustomAnimation(context,
                                                        0, 0);
                                        shareLauncher.launch(intent, options);
                                    }
                                });
                    }

                });
    }

    /**
     * The file goes up as the multipart part named pictures0. When the file is missing, the method
     * returns before sending anything, so the callback never runs.
     */
    public final void uploadImage(File file, RequestCallback3<UploadFile> callback) {
        if (!file.exists()) return;
        Map<String, Object> files = new HashMap<>();
        files.put("pictures0",
                file);
        HttpRequester.getInstance().postMultipart(ApiConfig.a + "/resmgr/upload",
                null, null, files, callback);
    }

    /**
     * Treats the argument as a URL that returns JSON. Its title and content fields are wrapped
     * into an HTML page with a mobile viewport and full-width images and video, and the page is
     * opened as a local file in WebActivity. Each call overwrites the same cache file. optString
     * yields an empty string for a missing field, and invalid JSON is printed without opening
     * anything.
     */
    public final void openArticle(String tag) {
        LoadingDialog dialog = new LoadingDialog((Activity) context);
        dialog.show(context.getResources().getString(StringRes.loading));
        HttpRequester.getInstance().get(tag, null,
                new RequestCallback<String>((BaseActivity) context) {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        dialog.dismiss();
                        BufferedWriter bufferedWriter = null;
                        FileWriter fileWriter = null;
                        File cacheDir = context.getCacheDir();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            File file = new File(cacheDir, "share_helper_article.html");
                            fileWriter = new FileWriter(file);
                            bufferedWriter = new BufferedWriter(fileWriter);
                            bufferedWriter.write("<html>" +
                                    "<head>" +
                                    "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no,viewport-fit=cover\">"
                                    +
                                    "<style type=\"text/css\">img{width:100%;}video{width:100%;}</style>"
                                    +
                                    "<title>" + jsonObject.optString("title") + "</title>" +
                                    "</head>" +
                                    "<body>" +
                                    jsonObject.optString("content") +
                                    "</body>" +
                                    "</html>");
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", Uri.fromFile(file).toString());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (bufferedWriter != null) {
                                    bufferedWriter.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (fileWriter != null) {
                                        fileWriter.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int networkStatus, int serverStatus,
                            String statusText, String logicErrorMsg) {
                        super.onFailure(networkStatus, serverStatus, statusText, logicErrorMsg);
                        dialog.dismiss();
                        // Request failure closes the loading dialog and shows the status text in a
                        // dialog with a single confirm button.
                        new CustomDialog.Builder(context)
                                .setMessage(statusText)
                                .setTitle("温馨提示")
                                .setPositiveButton(StringRes.confirm,
                                        (dialog, which) -> dialog.dismiss()).create()
                                .show();
                    }
                });
    }

    /**
     * operateType is "1" to collect an uncollected item and "5" to remove a collected one. On
     * success the local flag and icon flip. A failure whose serverStatus is 1 flips them the same
     * way, so that status counts as done; other failures keep the state and show a toast with the
     * status text.
     */
    public final void toggleLike(ImageView v, ShareHelper item) {
        Map<String, String> params = new HashMap<>();
        params.put("columnId", item.id);
        params.put("id", item.id);
        params.put("operateType", item.isCollent != 1 ? "1" : "5");
        LoadingDialog dialog = new LoadingDialog((Activity) context);
        dialog.show(context.getResources().getString(StringRes.loading));
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/assistants/list/bak", params
                , new RequestCallback<Object>() {

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        dialog.dismiss();
                        if (item.isCollent ==
                                1) {
                            // 已收藏
                            item.isCollent = 0;
                            v.setImageResource(
                                    DrawableRes.c_fav_white_img);
                        } else {
                            item.isCollent = 1;
                            v.setImageResource(DrawableRes.c_fav_gold_img);
                        }
                    }

                    @Override
                    public void onFailure(int networkStatus, int serverStatus,
                            String statusText, String logicErrorMsg) {
                        super.onFailure(networkStatus, serverStatus, statusText, logicErrorMsg);
                        dialog.dismiss();
                        if (serverStatus == 1) {
                            if (item.isCollent ==
                                    1) {
                                // 已收藏
                                item.isCollent = 0;
                                v.setImageResource(DrawableRes.c_fav_white_img);
                            } else {
                                item.isCollent = 1;
                                v.setImageResource(DrawableRes.c_fav_gold_img);
                            }
                        } else {
                            Toast.makeText(context, statusText, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Cancel handlers only close the dialog: nothing is copied, recorded or downloaded.
     */
    public static void cancelImageDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs after the user confirms the image dialog. It records the share first, then copies the
     * text, then starts the image chain over every URL from index 0 with launchWX true, so the
     * external app opens after the last download. An empty list stops after copying, with no
     * progress dialog and no download.
     */
    private void onImageCopyConfirm(ShareHelper item, int position,
            String sign, ArrayList<String> urlsList,
            DialogInterface dialog, int which) {
        dialog.dismiss();
        recordShare(item, position);
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("Label", item.content + sign);
        clipboard.setPrimaryClip(clip);
        if (urlsList.isEmpty()) return;
        progressDialog = new LoadingDialog((Activity) context);
        progressDialog.show("下载中...");
        Intent intent =
                new Intent(context, DownLoadActivity.class);
        intent.putExtra("url", urlsList.get(0));
        intent.putExtra("mime", "image/*");
        intent.putExtra("show_loading", false);
        intent.putExtra("INSERT_IMAGE", true);
        intent.putExtra("task", urlsList);
        intent.putExtra("index", 0);
        intent.putExtra("launchWX", true);
        intent.putExtra("INSERT_IMAGE", true);
        imageDownloadLauncher.launch(intent);
    }

    public static void cancelVideoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Video counterpart of onImageCopyConfirm. It expects at least one URL in getImages and
     * downloads each URL through the video chain starting at index 0, with launchWX true.
     */
    private void onVideoCopyConfirm(ShareHelper item, int position,
            String sign, DialogInterface dialog, int which) {
        dialog.dismiss();
        recordShare(item, position);
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("Label", item.content + sign);
        clipboard.setPrimaryClip(clip);
        progressDialog = new LoadingDialog((Activity) context);
        progressDialog.show("下载中...");
        ArrayList<String> urlsList = item.getImages();
        Intent intent =
                new Intent(context, DownLoadActivity.class);
        intent.putExtra("url", urlsList.get(0));
        intent.putExtra("mime", "video/*");
        intent.putExtra("show_loading", false);
        intent.putExtra("INSERT_IMAGE", true);
        intent.putExtra("task", urlsList);
        intent.putExtra("index", 0);
        intent.putExtra("launchWX", true);
        intent.putExtra("INSERT_IMAGE", true);
        videoDownloadLauncher.launch(intent);
    }

    /**
     * Posts the item's id. On success it adds one to shareTimes on whatever ShareHelper sits at
     * position in the adapter's data and rebinds that row. If the hosting context implements
     * SwipeRefreshLayout.OnRefreshListener, a full refresh follows. Failure only closes the
     * loading dialog.
     */
    public final void recordShare(ShareHelper item, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("id", item.id);
        LoadingDialog dialog = new LoadingDialog((Activity) context);
        dialog.show(context.getResources().getString(StringRes.loading));
        HttpRequester.getInstance().postJson(ApiConfig.a + "/api/assistants/share", params
                , new RequestCallback<Object>((BaseActivity) context) {

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        dialog.dismiss();
                        // An out-of-range position or a non-ShareHelper entry throws here; the
                        // catch lets notifyItemChanged and the refresh still run.
                        try {
                            ShareHelper helper = (ShareHelper)
                                    getData().get(position);
                            helper.shareTimes++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyItemChanged(position);
                        if (context instanceof SwipeRefreshLayout.OnRefreshListener) {
                            ((SwipeRefreshLayout.OnRefreshListener) context).onRefresh();
                        }
                    }

                    @Override
                    public void onFailure(int networkStatus, int serverStatus,
                            String statusText, String logicErrorMsg) {
                        super.onFailure(networkStatus, serverStatus, statusText, logicErrorMsg);
                        dialog.dismiss();
                    }
                });
    }
}
