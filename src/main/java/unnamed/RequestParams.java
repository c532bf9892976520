package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What goes into a request's body: named values (files among them for multipart), or a raw text that replaces them.
 */
public class RequestParams {
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String rawBody;
    private String rawContentType;

    public void putAll(Map<String, ?> values) {
        params.putAll(values);
    }

    /**
     * The body is sent as this text; a null content type keeps the request's own.
     */
    public void setRawBody(String body, String contentType) {
        rawBody = body;
        rawContentType = contentType;
    }

    Map<String, Object> getParams() {
        return params;
    }

    String getRawBody() {
        return rawBody;
    }

    String getRawContentType() {
        return rawContentType;
    }
}
