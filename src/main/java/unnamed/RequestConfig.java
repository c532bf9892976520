/*
 * Collects the settings RequestClient reads when building a request, through chained setters that
 * return the same instance. Defaults are GET, cacheable and no content type, which makes
 * RequestClient send a form body.
 */
package unnamed;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method, content type and headers of a request. builder() starts from the app's API defaults (the signed-in
 * user's token in the "token" header); create() starts empty.
 */
public class RequestConfig {
    private String method = "GET";
    private String contentType;
    private boolean cacheable = true;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static RequestConfig create() {
        return new RequestConfig();
    }

    /**
     * Reads the user at call time, so a config built before sign-in carries no token header.
     */
    public static RequestConfig builder() {
        RequestConfig config = new RequestConfig();
        User2 user = UserManager.getInstance().getUser();
        if (user != null && user.getToken() != null) {
            config.headers.put("token", user.getToken());
        }
        return config;
    }

    public RequestConfig method(String method) {
        this.method = method;
        return this;
    }

    public RequestConfig setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public RequestConfig setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Merges into the existing headers: keys already present, such as "token", are replaced and
     * the rest are kept.
     */
    public RequestConfig setHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    String getMethod() {
        return method;
    }

    String getContentType() {
        return contentType;
    }

    boolean isCacheable() {
        return cacheable;
    }

    /**
     * The live map, in insertion order, read by RequestClient when it builds the request.
     */
    Map<String, String> getHeaders() {
        return headers;
    }
}
