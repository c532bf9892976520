package unnamed;

/**
 * Told how an image load registered with ProgressRegistry goes.
 */
public interface ProgressListener {
    void onProgress(int percent, long bytesRead, long totalBytes);

    void onError();
}
