package unnamed;

import android.os.Looper;

/**
 * The looper a request was started on (the main looper when the starting thread has none). Its results are
 * handed back there.
 */
public final class LooperHolder {
    private final Looper looper;

    public LooperHolder(Looper looper) {
        this.looper = looper;
    }

    public Looper getLooper() {
        return looper;
    }
}
