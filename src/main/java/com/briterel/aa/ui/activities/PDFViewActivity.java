/*
 * Downloads a PDF from the "url" extra and shows its pages in a vertical list. onCreate titles the
 * screen with the URL's last path segment and starts a thread running download, which saves the
 * file into the cache and posts the outcome to the main thread. There, showPages opens the file
 * with PdfRenderer and attaches PageAdapter, which renders each page into a bitmap when it is
 * bound. The renderer and its descriptor stay open while pages are drawn and are closed in
 * onDestroy.
 */
package com.briterel.aa.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.R;
import com.briterel.aa.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the PDF a web page links to (extra "url"): downloads it to the cache and draws its pages
 * one under the other, as wide as the screen.
 */
public class PDFViewActivity extends BaseActivity {
    public String url;
    public File pdfFile;
    public PdfRenderer renderer;
    public ParcelFileDescriptor descriptor;
    public RecyclerView pageList;
    public ProgressBar loadingView;
    public TextView errorView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        url = getIntent().getStringExtra("url");
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        initSimpleHeader(TextUtils.isEmpty(name) ? "" : name);
        pageList = findViewById(R.id.pdf_pages);
        loadingView = findViewById(R.id.pdf_loading);
        errorView = findViewById(R.id.pdf_error);
        pageList.setLayoutManager(new LinearLayoutManager(this));
        // With no URL there is nothing to fetch, so the error shows at once and no thread starts.
        if (TextUtils.isEmpty(url)) {
            showError();
            return;
        }
        // The name comes from the URL's hash in hex, so one URL maps to one cache file; a hash of
        // 255, for example, gives pdf_ff.pdf.
        pdfFile = new File(getCacheDir(), "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
        new Thread(this::download).start();
    }

    private void download() {
        boolean ok = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read; a timeout throws and ends in the error view.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Bytes go to a .part file and are renamed only after the stream ends, so an
                // interrupted download never sits under the name showPages opens.
                File part = new File(pdfFile.getPath() + ".part");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                ok = part.renameTo(pdfFile);
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local because the posted lambda cannot capture ok, which is
        // reassigned.
        boolean downloaded = ok;
        mainHandler.post(() -> {
            if (!isFinishing()) {
                if (downloaded) {
                    showPages();
                } else {
                    showError();
                }
            }
        });
    }

    public void showPages() {
        try {
            descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Throwable e) {
            e.printStackTrace();
            showError();
            return;
        }
        loadingView.setVisibility(View.GONE);
        pageList.setAdapter(new PageAdapter());
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The larger of the list's width and the screen width, so a list not yet laid out
            // (width 0) still gets screen-wide pages.
            int width = Math.max(pageList.getWidth(), getResources().getDisplayMetrics().widthPixels);
            PdfRenderer.Page page = renderer.openPage(position);
            // Keeps the page's aspect ratio; e.g. width 1080 and a 612×792 page give 1080*792/612
            // = 1397 px. The max(…,1) calls keep the divisor and the bitmap height at least 1.
            int height = width * page.getHeight() / Math.max(page.getWidth(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // Closed right after rendering, since PdfRenderer allows one open page at a time.
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }
    }
}
