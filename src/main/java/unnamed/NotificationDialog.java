/*
 * Builds the prompt once in the constructor from an inflated layout and wires its two buttons, so
 * callers only show, dismiss or listen for its closing. The open button closes the dialog before
 * sending the user to the system settings for this app.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.briterel.aa.R;

/**
 * Asks the user to turn notifications on: "go" opens the system's notification settings of this
 * app, "later" closes the prompt.
 */
public class NotificationDialog {
    public final Activity activity;
    public final Dialog dialog;

    public NotificationDialog(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.shell_dialog_notification, null);
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // A transparent window background, so only the layout's own look shows and not the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        view.findViewById(R.id.notification_later).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.notification_open).setOnClickListener(v -> {
            dialog.dismiss();
            openSettings();
        });
    }

    public final void openSettings() {
        Intent intent;
        // Android 8.0 and later have a per-app notification settings screen that takes the package
        // as an extra. Older versions fall back to the app details screen, addressed by a package
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    public void show() {
        // Skips a finishing activity and a dialog already on screen, so repeated calls do not
        // stack it.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Replaces any earlier dismiss listener. It also runs after either button, since both dismiss
     * the dialog.
     */
    public void setOnDismiss(Runnable onDismiss) {
        dialog.setOnDismissListener(d -> onDismiss.run());
    }
}
