/*
 * Shows a share preview: a remote image loaded through Glide, with an optional business card laid
 * over its lower edge. bindSettings fills the card from the ShareHelperSettings flags and then
 * starts the image load. When the image arrives, its height is set from the given width and the
 * load-complete listener fires; if the load fails, the load-failed listener runs instead.
 * onMeasure and onLayout read the image's measured height and push the card down so it starts a
 * themed overlap distance above the image's bottom. Every constructor inflates the binding, so all
 * other methods rely on it being present.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briterel.aa.entry.ShareHelperSettings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DrawableRes;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ShareHelperPbcPreviewBinding;
import unnamed.ThemeDimens;

public class ShareHelperPbcPreview extends FrameLayout {
    /**
     * Holds the inflated child views; it is set in the constructor, and every getViewBinding()
     * call returns it.
     */
    public ShareHelperPbcPreviewBinding binding;
    public OnLoadCompleteListener loadCompleteListener;
    public Runnable loadFailedListener;

    public ShareHelperPbcPreview(Context context) {
        super(context);
        inflateBinding();
    }

    public ShareHelperPbcPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateBinding();
    }

    public ShareHelperPbcPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateBinding();
    }

    private ShareHelperPbcPreviewBinding getViewBinding() {
        return binding;
    }

    /**
     * Only the exact string "1" counts as on; null, empty or any other value such as "true" is
     * off, and TextUtils.equals handles null without failing.
     */
    public final boolean isFlagOn(String flag) {
        return TextUtils.equals("1", flag);
    }

    public final void inflateBinding() {
        // Inflates with this view as the parent, so the layout's children attach directly to this
        // FrameLayout.
        binding = ShareHelperPbcPreviewBinding.inflate(LayoutInflater.from(getContext()), this);
    }

    /**
     * The card block runs only when showCarte is on, and the image block runs after it regardless,
     * so a preview can show the image with no card. maxWidth is the width the image is scaled to,
     * not a limit that is checked here.
     */
    public void bindSettings(ShareHelperSettings data, String imgUrl, int maxWidth) {
        if (isFlagOn(data.showCarte)) {
            getViewBinding().carteLayout.setVisibility(VISIBLE);
            if (isFlagOn(data.showIcon)) {
                getViewBinding().iconImage.setVisibility(VISIBLE);
                ImageLoader.loadDefault(getContext(), data.icon, getViewBinding().iconImage);
            } else {
                getViewBinding().iconImage.setVisibility(GONE);
            }
            // Puts one space between the title and the work-year text only when both are shown;
            // with only work years on, the line starts with the fixed label and has no leading
            // space.
            StringBuilder builder = new StringBuilder();
            if (isFlagOn(data.showTitle)) {
                builder.append(data.title);
            }
            if (isFlagOn(data.showWorkYear)) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append("从业").append(data.workYear);
            }
            // An empty result hides the title line instead of leaving a blank row.
            if (builder.length() > 0) {
                getViewBinding().titleText.setVisibility(VISIBLE);
                getViewBinding().titleText.setText(builder.toString());
            } else {
                getViewBinding().titleText.setVisibility(GONE);
            }
            getViewBinding().nameText.setText(data.carteName);
            getViewBinding().mobileText.setText(data.carteMobile);
            if (isFlagOn(data.showQrCode)) {
                getViewBinding().qrCodeLayout.setVisibility(VISIBLE);
                // Each known type picks which image field fills the QR slot and which fixed prompt
                // appears under it; any other type still shows the layout but leaves the slot's
                // image and prompt as they were.
                int type = data.qrCodeType;
                if (type == 1) {
                    ImageLoader.loadDefault(getContext(), data.previewImg, getViewBinding().qrCodeImage);
                    getViewBinding().qrCodeTipText.setText("长按识别了解我");
                } else if (type == 2) {
                    ImageLoader.loadDefault(getContext(), data.qrCode, getViewBinding().qrCodeImage);
                    getViewBinding().qrCodeTipText.setText("长按识别了解我");
                } else if (type == 3) {
                    ImageLoader.loadDefault(getContext(), data.wechatStoreQrCode, getViewBinding().qrCodeImage);
                    getViewBinding().qrCodeTipText.setText("长按进入我的微店");
                } else if (type == 4) {
                    ImageLoader.loadDefault(getContext(), data.consultantQrCode, getViewBinding().qrCodeImage);
                    getViewBinding().qrCodeTipText.setText("长按预约保险顾问");
                }
            } else {
                getViewBinding().qrCodeLayout.setVisibility(GONE);
            }
            // Center the card content when only name and mobile are shown
            if (!(isFlagOn(data.showIcon)
                    || isFlagOn(data.showTitle)
                    || isFlagOn(data.showWorkYear)
                    || isFlagOn(data.showQrCode))) {
                getViewBinding().carteInfoLayout.setGravity(Gravity.CENTER);
            }
        } else {
            getViewBinding().carteLayout.setVisibility(GONE);
        }
        // A null or empty URL skips loading entirely, so neither listener is called for that bind.
        if (!TextUtils.isEmpty(imgUrl)) {
            // The placeholder shows while loading, and AUTOMATIC lets Glide choose how the result
            // is cached on disk.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(DrawableRes.imagePlaceholder);
            com.bumptech.glide.Glide.with(getContext()).load(imgUrl).apply(options).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                    // Posts to the main looper so the view and its layout params are changed on
                    // the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> applyDrawable(resource, maxWidth));
                }

                // Shows the image scaled to the given width, keeping its aspect ratio
                private void applyDrawable(Drawable drawable, int width) {
                    getViewBinding().previewImage.setImageDrawable(drawable);
                    ViewGroup.LayoutParams lp = getViewBinding().previewImage.getLayoutParams();
                    // Keeps the aspect ratio: a drawable 600 wide and 800 high, shown at width
                    // 300, gets height 800 / 600 × 300 = 400.
                    lp.height = (int) ((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * width);
                    getViewBinding().previewImage.setLayoutParams(lp);
                    // Fires only after the height is set, so a listener that reads the view's size
                    // sees the final image height.
                    if (loadCompleteListener != null) {
                        loadCompleteListener.onComplete();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (loadFailedListener != null) {
                        loadFailedListener.run();
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Until the image has a measured height, the card keeps its current top margin.
        int imgHeight = getViewBinding().previewImage.getMeasuredHeight();
        if (imgHeight > 0) {
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getViewBinding().carteLayout.getLayoutParams();
            // This top margin starts the card carteOverlap pixels above the image's bottom edge,
            // so the two overlap.
            lp.topMargin = imgHeight - getResources().getDimensionPixelOffset(ThemeDimens.carteOverlap);
        }
        // The margin is set before super lays out the children, so this layout pass already uses
        // it.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A first measure pass is needed to learn the image height before the card's margin can be
        // derived.
        int imgHeight = getViewBinding().previewImage.getMeasuredHeight();
        if (imgHeight > 0) {
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getViewBinding().carteLayout.getLayoutParams();
            // The same margin as in onLayout. With an image 300 high and an overlap of 40, the
            // margin is 260.
            lp.topMargin = imgHeight - getResources().getDimensionPixelOffset(ThemeDimens.carteOverlap);
            // Measures again so the frame's height and the card's position include the new margin;
            // this is skipped while the image has no height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Told when the image could not be loaded (the complete listener is then never called). */
    public void setOnLoadFailedListener(Runnable listener) {
        this.loadFailedListener = listener;
    }

    /**
     * Called each time an image from bindSettings has been applied and sized.
     */
    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.loadCompleteListener = listener;
    }

    public interface OnLoadCompleteListener {
        void onComplete();
    }
}
