package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The progress listeners of the image loads under way, by image address.
 */
public final class ProgressRegistry {
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    private ProgressRegistry() {
    }

    public static void register(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void unregister(String url) {
        LISTENERS.remove(url);
    }
}
