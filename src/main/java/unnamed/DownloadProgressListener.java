package unnamed;

/**
 * Told how a download into a file goes (see SaveFileCallback), on the thread that started it.
 * Every method defaults to nothing.
 */
public interface DownloadProgressListener {

    default void onStart() {
    }

    /** progress bytes written of max (max is -1 when the length is unknown). */
    default void onProgress(long progress, long max) {
    }

    default void onComplete() {
    }

    default void onError(Throwable e) {
    }
}
