/*
 * Downloads one file on a background thread, optionally copies it into the shared gallery, and
 * then reports back on the main thread. onCreate reads the extras and starts the thread.
 * download() stores the body in the app's download folder, insertIntoGallery() copies that file
 * into a new MediaStore entry, and done() dismisses the dialog, sets the result and finishes. Any
 * exception along the way becomes a null file, so a failed gallery copy ends the same way as a
 * failed download.
 */
package com.briterel.aa.ui.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.briterel.aa.R;
import com.briterel.aa.ui.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.HashUtils;
import unnamed.LoadingDialog;
import unnamed.StringRes;

/**
 * Downloads one file (extra "url", of type "mime": image/* or video/*) and, with "INSERT_IMAGE",
 * puts it into the phone's gallery. It shows a loading dialog unless "show_loading" is false. It
 * finishes with result code 1 once the file is kept, echoing the caller's extras ("task",
 * "index", "launchWX", ...) plus "path", the downloaded file; a failed download ends with
 * RESULT_CANCELED and a toast.
 */
public class DownLoadActivity extends BaseActivity {
    public static final int RESULT_DOWNLOADED = 1;
    /**
     * One client is shared by every instance of this screen, so its connection pool and threads
     * are reused.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    public LoadingDialog loading;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String mime = getIntent().getStringExtra("mime");
        if (getIntent().getBooleanExtra("show_loading", true)) {
            loading = new LoadingDialog(this);
            loading.show(getString(StringRes.loading));
        }
        // Network and disk work stay off the main thread; only done() runs on it.
        new Thread(() -> {
            File file = null;
            try {
                file = download(url, mime);
                if (getIntent().getBooleanExtra("INSERT_IMAGE", false)) {
                    insertIntoGallery(file, mime);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A file that was already downloaded still counts as failed when the gallery copy
                // threw.
                file = null;
            }
            File result = file;
            // done() touches views and finishes the Activity, so it is posted back to the main
            // thread.
            main.post(() -> done(result));
        }, "download").start();
    }

    private void done(File file) {
        if (loading != null) {
            loading.dismiss();
        }
        if (file == null) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            android.content.Intent data = new android.content.Intent();
            // The caller's extras are copied back so it can match the result to its request;
            // "path" is put after them and replaces any "path" the caller sent.
            if (getIntent().getExtras() != null) {
                data.putExtras(getIntent().getExtras());
            }
            data.putExtra("path", file.getAbsolutePath());
            setResult(RESULT_DOWNLOADED, data);
        }
        finish();
    }

    /** The file lands in the app's download folder, named after its url. */
    private File download(String url, String mime) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url");
        }
        // getExternalFilesDir returns null when shared storage is unavailable, and the cache dir
        // is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        // The name is the MD5 of the url plus an extension, so downloading the same url again
        // writes to the same file.
        File file = new File(dir, HashUtils.md5(url, "utf-8") + "." + extension(url, mime));
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status or a missing body becomes an IOException, which onCreate reports as
            // a failure.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        }
        return file;
    }

    private static String extension(String url, String mime) {
        // For example, ".../a.png" gives "png"; a url with no extension falls back to mp4 for a
        // video mime and to jpg otherwise.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(ext)) {
            return ext;
        }
        return mime != null && mime.startsWith("video") ? "mp4" : "jpg";
    }

    /** A new gallery entry (a picture or a video by mime) with the file's bytes. */
    private void insertIntoGallery(File file, String mime) throws IOException {
        boolean video = mime != null && mime.startsWith("video");
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName(), mime));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, type != null ? type : (video ? "video/mp4" : "image/jpeg"));
        // The RELATIVE_PATH column exists only from Android Q, so below that it is left out of the
        // values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        }
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            throw new IOException("the gallery took no entry");
        }
        // openOutputStream may return null, and that case is reported as an IOException.
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("the gallery entry cannot be written");
            }
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Each pass writes only the number of bytes read, so the last, partly filled buffer adds
        // no stray bytes.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
