/*
 * Wraps one lazily built RequestClient and offers GET, POST and PUT helpers. Each helper builds a
 * RequestConfig, gathers body entries into RequestParams, calls ensureClient and then
 * client.execute, so the client exists before it is used. Results reach the caller only through
 * the RequestCallback. The client is created once, with a DefaultParser and a "json" converter
 * that hands bodies to mapToJson. mapToJson builds JSON entry by entry for maps holding JSONObject
 * or JSONArray values, and passes everything else to HttpConfig.serializer.
 */
package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.briterel.aa.http.HttpConfig;
import me.rongrkang.request.RequestCallback;

public final class HttpRequester {
    /**
     * Shared instance, created by the first getInstance call and kept from then on.
     */
    public static HttpRequester instance;
    public RequestClient client;

    /**
     * Static bridge so the anonymous converter built in ensureClient can reach mapToJson on the
     * owning requester.
     */
    public static String convertToJson(HttpRequester requester, Object source) {
        return requester.mapToJson(source);
    }

    public static HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    /**
     * Builds the client on the first call only. Each request method below calls this just before
     * client.execute. Later calls leave the existing parser and converter as they are.
     */
    public final void ensureClient() {
        if (client == null) {
            client = RequestClient.create();
            client.setParser(new DefaultParser());
            // Registered under the name "json". Its convert method delegates to mapToJson through
            // convertToJson instead of using the serializer directly.
            client.registerConverter(
                    "json",
                    new JsonConverter(HttpConfig.serializer) {
                        @Override
                        public String convert(Object map) {
                            return convertToJson(HttpRequester.this, map);
                        }
                    }
            );
        }
    }

    @Deprecated
    public void requestWithForm(String url, Map<String, ?> params, Map<String, ?> headers, Map<String, ?> files, RequestConfig requestConfig, RequestCallback callback) {
        // Files go into RequestParams first and headers second, into the same object. The params
        // map is passed to execute as its own argument.
        RequestParams requestParams = new RequestParams();
        if (files != null) requestParams.putAll(files);
        if (headers != null) requestParams.putAll(headers);
        ensureClient();
        client.execute(url, params, requestParams, requestConfig, callback);
    }

    // ==================== GET ====================
    public void get(String url, Map<String, ?> params, RequestCallback callback) {
        // No body params are built here: the params map is the second argument and the
        // RequestParams slot is null.
        ensureClient();
        client.execute(url, params, null,
                RequestConfig.builder()
                        .method("GET")
                        .setCacheable(false)
                        .setContentType("application/json;charset=UTF-8"),
                callback
        );
    }

    // ==================== POST ====================
    public void postMultipart(String url, Map<String, ?> params, Map<String, ?> headers, Map<String, ?> files, RequestCallback callback) {
        RequestConfig config = RequestConfig.builder()
                .method("POST")
                .setCacheable(false);
        config.setContentType("multipart/form-data");
        RequestParams requestParams = new RequestParams();
        // The files map is wrapped in an unmodifiable view, so any write through that argument
        // fails instead of changing the caller's map.
        if (files != null) requestParams.putAll(Collections.unmodifiableMap(files));
        if (headers != null) requestParams.putAll(headers);
        ensureClient();
        client.execute(url, params, requestParams, config, callback);
    }

    public void postJsonWithParams(String url, Map<String, ?> params, Map<String, ?> headers, RequestCallback callback) {
        RequestConfig config = RequestConfig.builder()
                .method("POST")
                .setCacheable(false);
        config.setContentType("application/json;charset=UTF-8");
        // Unlike postJson, the headers map fills the body params here, while params goes as the
        // separate second argument. A null headers map counts as empty.
        if(headers == null) headers = new HashMap<>();
        RequestParams requestParams = new RequestParams();
        requestParams.putAll(headers);
        // An empty map gives an explicit "{}" body, so the POST still carries a JSON object. For
        // example, headers {} yields the body {}, while headers {"a":1} leaves the body to
        // RequestParams.
        if (headers.size() == 0) requestParams.setRawBody("{}", null);
        ensureClient();
        client.execute(url, params, requestParams, config, callback);
    }

    public void postJson(String url, Map<String, ?> params, RequestCallback callback) {
        RequestConfig config = RequestConfig.builder()
                .method("POST")
                .setCacheable(false);
        config.setContentType("application/json;charset=UTF-8");
        // A null params map counts as empty, so the "{}" rule below still applies.
        if(params == null) params = new HashMap<>();
        RequestParams requestParams = new RequestParams();
        requestParams.putAll(params);
        if (params.size() == 0) requestParams.setRawBody("{}", null);
        ensureClient();
        // The second argument is null, so every parameter travels only in the body params.
        client.execute(url, null, requestParams, config, callback);
    }

    /**
     * POST with the params as the JSON body, as postJson.
     */
    public void post(String url, Map<String, ?> params, RequestCallback callback) {
        postJson(url, params, callback);
    }

    /**
     * The plain request form: POST with the params as the JSON body, as postJson.
     */
    public void request(String url, Map<String, ?> params, RequestCallback callback) {
        postJson(url, params, callback);
    }

    public void putJson(String url, Map<String, ?> params, RequestCallback callback) {
        RequestConfig config = RequestConfig.builder()
                .method("PUT")
                .setCacheable(false);
        config.setContentType("application/json;charset=UTF-8");
        if(params == null) params = new HashMap<>();
        RequestParams requestParams = new RequestParams();
        requestParams.putAll(params);
        // Same empty-map rule as postJson: with no params, the PUT body is the literal "{}".
        if (params.size() == 0) requestParams.setRawBody("{}", null);
        ensureClient();
        client.execute(url, null, requestParams, config, callback);
    }

    /**
     * PUT with the params as the JSON body, as putJson.
     */
    public void put(String url, Map<String, ?> params, RequestCallback callback) {
        putJson(url, params, callback);
    }

    // ==================== JSON ====================
    public final String mapToJson(Object source) {
        // Only maps can get the entry-by-entry treatment. Any other source, and any map without a
        // JSONObject or JSONArray value, falls through to HttpConfig.serializer at the end.
        if(source instanceof Map){
            boolean hasJsonValues = false;
            Map<Object,Object> map = (Map<Object,Object>)source;
            // This first pass only detects whether any value is a JSONObject or JSONArray, and
            // stops at the first hit.
            for (Object key : map.keySet()) {
                Object value = map.get(key);

                if (value instanceof JSONObject || value instanceof JSONArray) {
                    hasJsonValues = true;
                    break;
                }
            }
            if(hasJsonValues){
                JSONObject result = new JSONObject();
                for (Object key : map.keySet()) {
                    Object value = map.get(key);

                    // Null values are skipped, so their keys are missing from the result rather
                    // than written as null.
                    if (value == null) continue;

                    if (value instanceof JSONObject || value instanceof JSONArray) {
                        try {
                            // The String cast is inside the try, so an entry with a non-String key
                            // throws ClassCastException, is caught and is silently left out.
                            result.put((String) key, value);
                        } catch (Exception e) {
                        }
                        continue;
                    }

                    // Strings, boxed numbers, booleans and characters go in unchanged. For
                    // example, {"list": JSONArray [1], "n": 5, "s": "x"} becomes
                    // {"list":[1],"n":5,"s":"x"}.
                    if (value.getClass().isPrimitive() ||
                            value instanceof String ||
                            value instanceof Byte ||
                            value instanceof Short ||
                            value instanceof Integer ||
                            value instanceof Long ||
                            value instanceof Float ||
                            value instanceof Double ||
                            value instanceof Number ||
                            value instanceof Boolean ||
                            value instanceof Character
                    ) {
                        try {
                            result.put((String) key, value);
                        } catch (Exception e) {
                        }
                        continue;
                    }

                    // Collections are serialized and parsed back as a JSONArray; all other objects as a
                    // JSONObject. If the text does not parse as that type, the entry is dropped.
                    if (value instanceof Collection) {
                        try {
                            result.put((String) key, new JSONArray(HttpConfig.serializer.toJson(value)));
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            result.put((String) key, new JSONObject(HttpConfig.serializer.toJson(value)));
                        } catch (Exception e) {
                        }
                    }
                }
                return result.toString();
            }
        }
        // Reached for non-map sources and for maps with no JSON values. For example, {"n": 5} is
        // written by HttpConfig.serializer alone.
        return HttpConfig.serializer.toJson(source);
    }
}
