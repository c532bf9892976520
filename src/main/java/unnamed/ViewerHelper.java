package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A full-screen viewer for one image by URL: a black dialog showing the image, closed by a tap.
 * The callback hears the loaded image (onSuccess) or why it could not be shown (onResult).
 */
public final class ViewerHelper {

    /** Told how the image load ended. */
    public interface Callback {
        void onSuccess(Object target);

        void onResult(String message);
    }

    private ViewerHelper() {
    }

    /** Shows url; position is its index among the viewer's images (here always one image). */
    public static Dialog openImage(Activity activity, int position, String url, Callback callback) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        Glide.with(activity).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                callback.onResult(e != null ? e.getMessage() : "image not loaded");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.onSuccess(resource);
                return false;
            }
        }).into(image);
        return dialog;
    }
}
