package com.briterel.aa.util.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.Upgrade;
import com.briterel.aa.http.RequestCallback;

import unnamed.ApiConfig;
import unnamed.HttpRequester;

/**
 * The update check of the main and login screens: asks the server for the version info (the
 * Upgrade answer of /app/content/slient) and, when it names a version newer than the installed
 * one, offers it in UpdateDialog. An installed version below lowestVersion must update: the
 * dialog then cannot be put off. "Later" puts a version off for the rest of the app's run.
 */
public final class CheckUpdate {
    static final String DIALOG_TAG = "CheckUpdate";
    /**
     * The version the user put off with "later".
     */
    static String postponedVersion;

    private CheckUpdate() {
    }

    public static void check(Activity activity) {
        String installed = installedVersion(activity);
        HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null, new RequestCallback<Upgrade>(new RequestLife(activity)) {
            @Override
            public void onSuccess(Upgrade upgrade) {
                super.onSuccess(upgrade);
                if (activity.isFinishing() || !(activity instanceof FragmentActivity) || !hasUpdate(upgrade, installed)) {
                    return;
                }
                boolean force = isForced(upgrade, installed);
                if (!force && TextUtils.equals(postponedVersion, upgrade.appVersion.version)) {
                    return;
                }
                FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
                if (fragments.isStateSaved() || fragments.findFragmentByTag(DIALOG_TAG) != null) {
                    return;
                }
                UpdateDialog.newInstance(upgrade, force).show(fragments, DIALOG_TAG);
            }
        });
    }

    /**
     * The installed versionName, or null when it cannot be read.
     */
    static String installedVersion(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether the server offers a package of a version newer than the installed one (which must be
     * known).
     */
    static boolean hasUpdate(Upgrade upgrade, String installed) {
        if (upgrade == null || upgrade.appVersion == null || TextUtils.isEmpty(installed)
                || TextUtils.isEmpty(upgrade.appVersion.updateUrl) || TextUtils.isEmpty(upgrade.appVersion.version)) {
            return false;
        }
        return compareVersions(upgrade.appVersion.version, installed) > 0;
    }

    /**
     * Whether the installed version is below the lowest one the server still accepts.
     */
    static boolean isForced(Upgrade upgrade, String installed) {
        String lowest = upgrade.appVersion.lowestVersion;
        return !TextUtils.isEmpty(lowest) && compareVersions(installed, lowest) < 0;
    }

    /**
     * Compares dotted versions part by part as numbers ("2.10.0" > "2.9.1", "2.0" == "2.0.0");
     * a part's digits count up to its first other character ("3-beta" is 3).
     */
    static int compareVersions(String first, String second) {
        String[] a = first.trim().split("\\.");
        String[] b = second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
