package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.briterel.aa.ui.activities.WebActivity;

/**
 * The web origins that may use the camera for face verification: the app's own web hosts (the
 * whitelist of WebActivity, with the hosts the server adds) and the API host.
 */
public final class FaceVerifyWhitelist {

    private static final FaceVerifyWhitelist INSTANCE = new FaceVerifyWhitelist();

    public static FaceVerifyWhitelist getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return false;
        }
        String value = origin.toLowerCase();
        if (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        Uri api = Uri.parse(ApiConfig.a.toLowerCase());
        if (TextUtils.equals(value, api.getScheme() + "://" + api.getAuthority())) {
            return true;
        }
        return WebActivity.getWhiteListPattern().matcher(value).matches();
    }
}
