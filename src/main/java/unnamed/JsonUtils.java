package unnamed;

import com.google.gson.Gson;

/**
 * The app's shared JSON reader and writer.
 */
public final class JsonUtils {
    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static Gson getInstance() {
        return gson;
    }
}
