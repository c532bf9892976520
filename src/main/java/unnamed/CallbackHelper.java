package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briterel.aa.R;
import com.briterel.aa.WtsApp;

/**
 * The failure end of an image save (ImageLoader.Callback.onError, called on any thread): tells the
 * user on the main thread that the image was not saved.
 */
public final class CallbackHelper {

    private CallbackHelper() {
    }

    public static void onError(ImageLoader.Callback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(WtsApp.getContext(), R.string.certificate_save_failed, Toast.LENGTH_SHORT).show());
    }
}
