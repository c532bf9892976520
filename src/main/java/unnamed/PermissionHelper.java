package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briterel.aa.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for a set of runtime permissions. {@link #request} first explains why (a dialog with the
 * caller's title and text, when the callback's {@link PermissionCallback#onShowRationale} agrees)
 * and then asks the system; the host activity hands its results to
 * {@link #onRequestPermissionsResult}. Each helper has its own request code, given to the callback.
 * A refusal is told to the user by a toast, a refusal for good by a dialog that leads to the app's
 * settings, unless the callback says it dealt with it.
 */
public class PermissionHelper {

    /** Told how a request ended. Only onGranted must be implemented. */
    public interface PermissionCallback {
        void onGranted(int requestCode);

        /** A permission was refused; true when the callback told the user itself. */
        default boolean onDenied(int requestCode) {
            return false;
        }

        /** A permission was refused for good; true when the callback told the user itself. */
        default boolean onNeverAskAgain(int requestCode) {
            return false;
        }

        /** Whether the explanation dialog is shown before the system asks. */
        default boolean onShowRationale(int requestCode) {
            return true;
        }
    }

    private static final AtomicInteger NEXT_CODE = new AtomicInteger(0x200);

    private final Activity activity;
    private final String[] permissions;
    private final String[] names;
    private final PermissionCallback callback;
    private final int requestCode = NEXT_CODE.getAndIncrement() & 0xffff;

    /**
     * @param names what each permission is called in messages, by the index of permissions
     */
    public PermissionHelper(Activity activity, String[] permissions, String[] names, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.names = names;
        this.callback = callback;
    }

    public boolean ownsRequestCode(int code) {
        return code == requestCode;
    }

    /** Asks for the permissions not held yet; all held: onGranted at once. */
    public void request(String title, String text) {
        String[] missing = missing();
        if (missing.length == 0) {
            callback.onGranted(requestCode);
            return;
        }
        if (callback.onShowRationale(requestCode) && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.common_permission_title) : title)
                    .setMessage(text)
                    .setNegativeButton(R.string.common_cancel, (d, which) -> {
                        d.dismiss();
                        denied(indexesOf(missing), false);
                    })
                    .setPositiveButton(R.string.common_confirm, (d, which) -> {
                        d.dismiss();
                        ActivityCompat.requestPermissions(activity, missing, requestCode);
                    })
                    .setCancelable(false)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, missing, requestCode);
        }
    }

    public void onRequestPermissionsResult(int code, String[] requested, int[] grantResults) {
        // An interrupted request comes back with empty arrays and is ignored.
        if (code != requestCode || requested == null || grantResults == null || requested.length == 0) {
            return;
        }
        List<Integer> refused = new ArrayList<>();
        boolean forGood = false;
        for (int i = 0; i < requested.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.addAll(indexesOf(new String[]{requested[i]}));
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, requested[i])) {
                    forGood = true;
                }
            }
        }
        if (refused.isEmpty()) {
            callback.onGranted(requestCode);
        } else {
            denied(refused, forGood);
        }
    }

    private void denied(List<Integer> refused, boolean forGood) {
        String what = describe(refused);
        if (forGood) {
            if (!callback.onNeverAskAgain(requestCode)) {
                PermissionUtils.showSettingsDialog(activity, what);
            }
        } else if (!callback.onDenied(requestCode)) {
            Toast.makeText(activity, activity.getString(R.string.common_permission_denied, what), Toast.LENGTH_SHORT).show();
        }
    }

    private String[] missing() {
        List<String> out = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                out.add(p);
            }
        }
        return out.toArray(new String[0]);
    }

    private List<Integer> indexesOf(String[] some) {
        List<Integer> out = new ArrayList<>();
        for (String p : some) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(p)) {
                    out.add(i);
                }
            }
        }
        return out;
    }

    private String describe(List<Integer> indexes) {
        Set<String> words = new LinkedHashSet<>();
        for (int i : indexes) {
            if (names != null && i < names.length && !TextUtils.isEmpty(names[i])) {
                words.add(names[i]);
            }
        }
        return words.isEmpty() ? activity.getString(R.string.common_permission_title) : TextUtils.join("、", words);
    }
}
