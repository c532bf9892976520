package unnamed;

import com.briterel.aa.WtsApp;

/**
 * The API host and paths. The host `a` starts from the cached "HOST" setting and stays a plain static field:
 * the launch and login screens rewrite it by reflection when the server names another domain.
 */
public final class ApiConfig {
    public static String a = initialHost();

    public static final String LOGIN_PATH = "/app/user/login";

    private ApiConfig() {
    }

    private static String initialHost() {
        String host = "https://api.service.example";
        return WtsApp.getContext() == null ? host : CacheStore.getInstance().getString("HOST", host);
    }
}
