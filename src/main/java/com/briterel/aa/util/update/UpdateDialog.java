/*
 * A DialogFragment that reads its Upgrade and force flag from its arguments, so both survive
 * recreation; when forced it cannot be cancelled and "later" is hidden. "Update now" installs a
 * package already cached under update-<version>.apk. Otherwise it downloads on a background thread
 * into a .part file, posts each new percent to the main thread and renames the file only after a
 * complete download. The volatile downloading flag links the threads: "later" clears it to stop
 * the copy loop, and onDownloadEnd ignores a result once it is false. View fields are nulled in
 * onDestroyView, and the posted callbacks check them.
 */
package com.briterel.aa.util.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.briterel.aa.R;
import com.briterel.aa.entry.Upgrade;
import com.briterel.aa.ui.widget.UpdateProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version (the Upgrade in its arguments): its description, "update now" and, unless
 * the update is forced, "later". Updating downloads the package with its progress in the
 * UpdateProgressBar and hands it to the system installer.
 */
public class UpdateDialog extends DialogFragment {
    static final String ARG_UPGRADE = "upgrade";
    static final String ARG_FORCE = "force";
    /**
     * MIME type that lets the system installer pick up the install intent.
     */
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    public Upgrade upgrade;
    public boolean force;
    public UpdateProgressBar progressBar;
    public TextView nowButton;
    public TextView laterButton;
    /**
     * Set and cleared on the main thread and read by the download thread on every loop pass, hence
     * volatile.
     */
    public volatile boolean downloading;
    public File packageFile;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UpdateDialog newInstance(Upgrade upgrade, boolean force) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_UPGRADE, upgrade);
        args.putBoolean(ARG_FORCE, force);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgrade = requireArguments().getParcelable(ARG_UPGRADE);
        force = requireArguments().getBoolean(ARG_FORCE);
        // A forced update cannot be dismissed by back or an outside tap.
        setCancelable(!force);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        Upgrade.Version version = upgrade.appVersion;
        ((TextView) view.findViewById(R.id.update_title)).setText(getString(R.string.update_title, version.version));
        ((TextView) view.findViewById(R.id.update_description)).setText(version.updateDescription);
        progressBar = view.findViewById(R.id.update_progress);
        // Progress is shown in percent, 0 to 100.
        progressBar.setMaxProgress(100);
        nowButton = view.findViewById(R.id.update_now);
        laterButton = view.findViewById(R.id.update_later);
        laterButton.setVisibility(force ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(v -> {
            // CheckUpdate skips this version for the rest of the run, and clearing downloading
            // ends a running download at its next read.
            CheckUpdate.postponedVersion = version.version;
            downloading = false;
            dismissAllowingStateLoss();
        });
        nowButton.setOnClickListener(v -> startDownload());
        return view;
    }

    public void startDownload() {
        // A second tap while a download runs is ignored.
        if (downloading) {
            return;
        }
        // The application context is used by the download thread and the installer, so neither
        // holds on to the activity.
        Context context = requireContext().getApplicationContext();
        File dir = new File(context.getCacheDir(), "update");
        dir.mkdirs();
        packageFile = new File(dir, "update-" + upgrade.appVersion.version + ".apk");
        // Only complete packages carry this name, because download writes to the .part file and
        // renames it at the end, so an existing file is installed directly.
        if (packageFile.isFile()) {
            install(context);
            return;
        }
        downloading = true;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        nowButton.setEnabled(false);
        nowButton.setText(R.string.update_downloading);
        String url = upgrade.appVersion.updateUrl;
        new Thread(() -> download(context, url)).start();
    }

    private void download(Context context, String url) {
        // Bytes go to a sibling .part file, so a broken download never leaves a file under the
        // final name.
        File part = new File(packageFile.getPath() + ".part");
        boolean done = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength is -1 when the server sends no length; the percent then stays
                // 0.
                long total = connection.getContentLength();
                long read = 0;
                int shown = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // Stops at end of stream, where read returns -1, or as soon as "later" clears
                    // downloading.
                    for (int n; downloading && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        // 3,000,000 of 12,000,000 bytes gives 25; a post is made only when the
                        // percent changes, so about 101 posts at most.
                        int percent = total > 0 ? (int) (read * 100 / total) : 0;
                        if (percent != shown) {
                            shown = percent;
                            mainHandler.post(() -> showProgress(percent));
                        }
                    }
                }
                // Success needs the download still wanted, the byte count matching when the length
                // is known, and the rename working.
                done = downloading && (total <= 0 || read == total) && part.renameTo(packageFile);
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a rename the part file no longer exists; otherwise this removes a partial or stale
        // copy.
        part.delete();
        boolean finished = done;
        mainHandler.post(() -> onDownloadEnd(context, finished));
    }

    private void showProgress(int percent) {
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    private void onDownloadEnd(Context context, boolean finished) {
        // A download stopped by "later" ends silently; a destroyed view, seen as a null button,
        // does the same.
        boolean wanted = downloading;
        downloading = false;
        if (!wanted || nowButton == null) {
            return;
        }
        nowButton.setEnabled(true);
        if (finished) {
            nowButton.setText(R.string.update_now);
            install(context);
        } else {
            // On failure the button offers a retry and the description shows the failure text.
            progressBar.setVisibility(View.GONE);
            nowButton.setText(R.string.update_retry);
            ((TextView) requireView().findViewById(R.id.update_description)).setText(R.string.update_failed);
        }
    }

    /**
     * Hands the downloaded package to the system installer (through the app's FileProvider).
     */
    private void install(Context context) {
        // The authority is the package name plus ".fileprovider", which must match the app's
        // FileProvider declaration.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", packageFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is needed because the intent starts from the application context; the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // A forced dialog stays open, so the app cannot be used past it without updating.
        if (!force) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views lets the posted showProgress and onDownloadEnd see that the view is
        // gone.
        progressBar = null;
        nowButton = null;
        laterButton = null;
    }
}
