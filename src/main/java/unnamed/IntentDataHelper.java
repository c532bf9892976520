package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briterel.aa.WtsApp;
import com.briterel.aa.ui.activities.WebActivity;

/**
 * The app's URL router. Web links (http, https, file) open the in-app web page, WebActivity with
 * the extra "url" (and "force" when the link carries a force query parameter). Links of another
 * scheme go to the screen of this app that declares it, or else to an outside app that handles
 * it. A launch intent (from a push or another app) may carry a link in the extra "url" or as its
 * data; resolveIntent and parseDeepLink read it.
 */
public class IntentDataHelper {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FORCE = "force";

    private static final IntentDataHelper INSTANCE = new IntentDataHelper();

    public static IntentDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Opens url where it belongs. Returns false when it is empty or nothing can show it.
     */
    public boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = buildIntent(context, url.trim());
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent that shows url, or null when url is empty or no screen takes it.
     */
    public Intent buildIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (isWebScheme(scheme)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(EXTRA_URL, url);
            String force = uri.isHierarchical() ? uri.getQueryParameter(EXTRA_FORCE) : null;
            if (!TextUtils.isEmpty(force)) {
                intent.putExtra(EXTRA_FORCE, force);
            }
            return intent;
        }
        if (scheme.isEmpty()) {
            return null;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = context.getPackageManager();
        Intent own = new Intent(view).setPackage(context.getPackageName());
        if (!pm.queryIntentActivities(own, 0).isEmpty()) {
            return own;
        }
        return view.resolveActivity(pm) != null ? view : null;
    }

    /** Copies the extras and the data of from into to, so a launch link survives a hand-over. */
    public void copyExtras(Intent from, Intent to) {
        if (from == null || to == null) {
            return;
        }
        Bundle extras = from.getExtras();
        if (extras != null) {
            to.putExtras(extras);
        }
        if (from.getData() != null && to.getData() == null) {
            to.setData(from.getData());
        }
    }

    /**
     * For a launch intent that carries a web link (extra "url", or http(s) data), the intent that
     * opens it; null otherwise.
     */
    public Intent resolveIntent(Intent launch) {
        if (launch == null) {
            return null;
        }
        String url = launch.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url) && launch.getData() != null
                && isWebScheme(String.valueOf(launch.getData().getScheme()).toLowerCase())) {
            url = launch.getData().toString();
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return buildIntent(WtsApp.getApp(), url);
    }

    /**
     * The app link in intent's data (a scheme other than http, https or file): its host, with
     * the query parameters and the intent's extras as extras. Null when there is none.
     */
    public DeepLink parseDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.isEmpty() || isWebScheme(scheme) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        Bundle extras = new Bundle();
        if (intent.getExtras() != null) {
            extras.putAll(intent.getExtras());
        }
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                extras.putString(name, uri.getQueryParameter(name));
            }
        }
        return new DeepLink(uri.getHost(), extras);
    }

    private static boolean isWebScheme(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
    }
}
