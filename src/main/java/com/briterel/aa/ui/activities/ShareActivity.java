package com.briterel.aa.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.briterel.aa.R;
import com.briterel.aa.entry.Share;
import com.briterel.aa.ui.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The share panel: a sheet of share targets for the "share_data" extra (a Share.Webpage or a
 * Share.Image). "wx" sends it to a WeChat chat and "pyq" to WeChat moments through the WeChat open
 * SDK; a key registered with addOption is an action of the caller, handed back at once. The
 * "target" extra names the keys shown (a String[]). The result is RESULT_OK once the share is done
 * (WeChat has answered, which WXEntryActivity broadcasts) or the caller's option was picked: its
 * data holds the launching extras ("index", "task", "launchWX", ...), "share_data", and "target",
 * the key picked.
 */
public class ShareActivity extends BaseActivity {
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String ACTION_WX_SHARE_RESULT = "com.lazhu.fqzl.WX_SHARE_RESULT_ACTION";
    public static final String TARGET_WX = "wx";
    public static final String TARGET_PYQ = "pyq";
    /** A web page goes to a WeChat chat or to moments. */
    public static final String[] TARGET_WEBPAGE = {TARGET_WX, TARGET_PYQ};
    /** The product share of the web container: the same two targets. */
    public static final String[] TARGET_SHARE = {TARGET_WX, TARGET_PYQ};

    /** A target of the panel: its label and icon. */
    public static class Option {
        public final String label;
        public final int iconRes;

        public Option(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    private static final Map<String, Option> OPTIONS = new LinkedHashMap<>();
    private static String defaultTarget = TARGET_WX;

    static {
        OPTIONS.put(TARGET_WX, new Option("微信好友", R.drawable.share_target_wx));
        OPTIONS.put(TARGET_PYQ, new Option("朋友圈", R.drawable.share_target_pyq));
    }

    /** Registers a target of the caller's own under key (shown when a "target" extra names it). */
    public static void addOption(String key, Option option) {
        OPTIONS.put(key, option);
    }

    /** The target shown when a launching intent names none. */
    public static void setTarget(String target) {
        defaultTarget = target;
    }

    public Share share;
    public String pickedTarget;
    public IWXAPI wxApi;
    /** The last request handed to WeChat (null until one was built). */
    public SendMessageToWX.Req lastRequest;

    private final BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pickedTarget != null) {
                finishWith(pickedTarget);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        share = getIntent().getParcelableExtra("share_data");
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);
        LocalBroadcastManager.getInstance(this).registerReceiver(shareResultReceiver, new IntentFilter(ACTION_WX_SHARE_RESULT));

        ViewGroup targets = findViewById(R.id.shareTargets);
        for (String key : targetKeys()) {
            Option option = OPTIONS.get(key);
            if (option == null) {
                continue;
            }
            View item = getLayoutInflater().inflate(R.layout.item_share_target, targets, false);
            ((ImageView) item.findViewById(R.id.shareTargetIcon)).setImageResource(option.iconRes);
            ((TextView) item.findViewById(R.id.shareTargetLabel)).setText(option.label);
            item.setOnClickListener(v -> onTargetClick(key));
            targets.addView(item);
        }
        findViewById(R.id.shareCancel).setOnClickListener(v -> finish());
        findViewById(R.id.shareOutside).setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareResultReceiver);
        super.onDestroy();
    }

    public final List<String> targetKeys() {
        List<String> keys = new ArrayList<>();
        String[] named = getIntent().getStringArrayExtra("target");
        if (named == null && getIntent().getStringExtra("target") != null) {
            named = new String[]{getIntent().getStringExtra("target")};
        }
        if (named == null) {
            named = new String[]{defaultTarget};
        }
        for (String key : named) {
            keys.add(key);
        }
        return keys;
    }

    public final void onTargetClick(String key) {
        pickedTarget = key;
        if (TARGET_WX.equals(key) || TARGET_PYQ.equals(key)) {
            int scene = TARGET_WX.equals(key) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            shareToWeChat(scene);
        } else {
            finishWith(key);
        }
    }

    /**
     * Loads the picture the message needs (the page's thumbnail, or the image itself), then sends.
     * A page is sent without a thumbnail when it has none or it does not load; an image that does
     * not load cannot be shared.
     */
    public final void shareToWeChat(int scene) {
        String picture = share instanceof Share.Webpage ? ((Share.Webpage) share).icon
                : share instanceof Share.Image ? ((Share.Image) share).image : null;
        if (TextUtils.isEmpty(picture)) {
            send(scene, null);
            return;
        }
        Glide.with(this).asBitmap().load(picture).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                send(scene, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (share instanceof Share.Image) {
                    Toast.makeText(ShareActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } else {
                    send(scene, null);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private void send(int scene, Bitmap picture) {
        WXMediaMessage message;
        if (share instanceof Share.Image) {
            Share.Image image = (Share.Image) share;
            message = new WXMediaMessage(new WXImageObject(picture));
            message.description = image.text;
        } else {
            Share.Webpage page = (Share.Webpage) share;
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = page.url;
            message = new WXMediaMessage(object);
            message.title = page.title;
            message.description = page.description;
        }
        if (picture != null) {
            message.thumbData = thumbnail(picture);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        lastRequest = req;
        if (!wxApi.sendReq(req)) {
            Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** A JPEG of at most 150 px a side (WeChat refuses thumbnails over 32 KB). */
    private static byte[] thumbnail(Bitmap source) {
        float scale = Math.min(1f, 150f / Math.max(source.getWidth(), source.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
                Math.max(1, (int) (source.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    public final void finishWith(String target) {
        Intent data = new Intent();
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        data.putExtra("target", target);
        data.putExtra("share_data", share);
        setResult(RESULT_OK, data);
        finish();
    }
}
