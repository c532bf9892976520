package unnamed;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import me.rongrkang.request.RequestCallback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request callback that writes the answer's body into the file at path, for a request whose answer is a
 * file (an image, say) rather than JSON. The listener hears the start, the progress, the end and any error on
 * the thread that started the request. When the file is complete, onFileSaved(path) runs on the HTTP thread;
 * by default it tells the listener onComplete. A subclass that overrides it takes the end over.
 */
public class SaveFileCallback implements RequestCallback {
    private static final AtomicInteger nextId = new AtomicInteger();

    private final String path;
    private final DownloadProgressListener listener;
    private Handler handler;

    public SaveFileCallback(String path, DownloadProgressListener listener) {
        this.path = path;
        this.listener = listener;
    }

    /** The file at path is complete. */
    public void onFileSaved(String filePath) {
        post(() -> listener.onComplete());
    }

    @Override
    public int onStart(Call call, LooperHolder looperHolder) {
        handler = new Handler(looperHolder.getLooper());
        post(() -> listener.onStart());
        return nextId.incrementAndGet();
    }

    @Override
    public void onResponse(int id, Response response, DefaultParser parser) {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            onFailure(id, new IOException("HTTP " + response.code() + " " + response.message()));
            return;
        }
        File file = new File(path);
        long max = body.contentLength();
        long written = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                long progress = written;
                post(() -> listener.onProgress(progress, max));
            }
        } catch (IOException e) {
            file.delete();
            onFailure(id, e);
            return;
        }
        onFileSaved(path);
    }

    @Override
    public void onFailure(int id, Throwable t) {
        post(() -> listener.onError(t));
    }

    private void post(Runnable runnable) {
        if (listener == null) {
            return;
        }
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
