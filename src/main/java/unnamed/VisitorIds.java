package unnamed;

import java.util.UUID;

/**
 * The anonymous id this installation shows the customer-service chat while nobody is logged in:
 * made once and kept in the cache.
 */
public final class VisitorIds {
    private static final String KEY_VISITOR_ID = "kefuVisitorId";

    private VisitorIds() {
    }

    public static String getVisitorId() {
        String id = CacheStore.getInstance().getString(KEY_VISITOR_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            CacheStore.getInstance().putString(KEY_VISITOR_ID, id);
        }
        return id;
    }
}
