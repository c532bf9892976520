package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.briterel.aa.WtsApp;

import java.util.regex.Pattern;

/**
 * Where the app's web pages come from. The code names its H5 hosts in full (https://h5.app.example,
 * https://h5.service.example, ...). The cached setting "H5_HOST" (scheme://host[:port]), like "HOST"
 * for the API, points them all at another server: a URL on one of those hosts keeps its path and
 * query and takes that server's address. Without the setting URLs stay as they are.
 */
public final class WebHosts {
    public static final String KEY_H5_HOST = "H5_HOST";

    /**
     * h5.example and h5.&lt;name&gt;.example: the H5 hosts the code names.
     */
    private static final Pattern H5_HOST = Pattern.compile("h5(\\.[a-z0-9-]+)*\\.example", Pattern.CASE_INSENSITIVE);

    private WebHosts() {
    }

    public static String resolve(String url) {
        if (TextUtils.isEmpty(url) || WtsApp.getContext() == null) {
            return url;
        }
        String target = CacheStore.getInstance().getString(KEY_H5_HOST, "");
        if (TextUtils.isEmpty(target)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                || !H5_HOST.matcher(host).matches()) {
            return url;
        }
        int start = url.indexOf(uri.getEncodedAuthority()) + uri.getEncodedAuthority().length();
        if (target.endsWith("/")) {
            target = target.substring(0, target.length() - 1);
        }
        return target + url.substring(start);
    }
}
