/*
 * Builds the dialog once in the constructor; each show call binds one ad's image and link. Tapping
 * the image dismisses the dialog before opening the link, so the dialog never stays open behind
 * the opened page.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.briterel.aa.R;
import com.briterel.aa.entry.HomeAds;

/**
 * The home pop-up ad: its image over the screen; a tap on it closes the dialog and opens the ad's
 * link, the close button only closes it.
 */
public class AdDialog {
    public final Activity activity;
    public final Dialog dialog;
    public final View view;
    public final ImageView imageView;

    public AdDialog(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the layout's root layout_ attributes are not applied; the
        // dialog's window sizes the content.
        view = LayoutInflater.from(activity).inflate(R.layout.shell_dialog_home_ad, null);
        imageView = view.findViewById(R.id.home_ad_image);
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        // A touch outside does not close the ad, but the back key still cancels the dialog because
        // it stays cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the ad layout visible, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        view.findViewById(R.id.home_ad_close).setOnClickListener(v -> dialog.dismiss());
    }

    public void show(HomeAds ads) {
        // With an empty image address, nothing is loaded and the view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(ads.img)) {
            ImageLoader.loadWithPlaceholder(activity, ads.img, imageView, R.drawable.default_image);
        }
        // The listener is replaced on every show, so a tap always uses the ad passed in the latest
        // call.
        imageView.setOnClickListener(v -> {
            dialog.dismiss();
            if (!TextUtils.isEmpty(ads.url)) {
                IntentDataHelper.getInstance().openUrl(activity, ads.url);
            }
        });
        // Showing a dialog for a finishing activity can fail with a bad window token, so the show
        // is skipped.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public View getView() {
        return view;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
