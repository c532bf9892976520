package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.briterel.aa.R;

/**
 * The usual answers to a permission request's outcome, for {@link PermissionHelper.PermissionCallback}
 * implementations that want them.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** Tells the user the feature cannot work without the permission; returns true (told). */
    public static boolean handleDenied(Activity activity, int requestCode) {
        Toast.makeText(activity, activity.getString(R.string.common_permission_denied,
                activity.getString(R.string.common_permission_title)), Toast.LENGTH_SHORT).show();
        return true;
    }

    /** Offers the app's settings page, where a refused-for-good permission can be turned on. */
    public static boolean handleNeverAskAgain(Activity activity, int requestCode) {
        showSettingsDialog(activity, activity.getString(R.string.common_permission_title));
        return true;
    }

    /** The explanation is shown while the activity is still there. */
    public static boolean shouldShowRationale(Activity activity, int requestCode) {
        return activity != null && !activity.isFinishing();
    }

    static void showSettingsDialog(Activity activity, String what) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.common_permission_settings, what))
                .setNegativeButton(R.string.common_cancel, (d, which) -> d.dismiss())
                .setPositiveButton(R.string.common_go_settings, (d, which) -> {
                    d.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // No settings screen on this device: the dialog just closes.
                    }
                })
                .show();
    }
}
