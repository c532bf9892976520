/*
 * Turns a url, query values, body values and a RequestConfig into an OkHttp request, sends it
 * asynchronously and reports through a RequestCallback. execute calls buildRequest for the url,
 * headers and method, and buildRequest calls buildBody to choose raw, multipart, JSON or form
 * encoding. The callback first gets onStart, which returns the id passed to its later onFailure or
 * onResponse. The converters map and the parser field are shared by every call on this client.
 */
package unnamed;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.rongrkang.request.RequestCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * Runs requests over OkHttp and hands each outcome to the request's callback. The url's query and the params
 * become the query string; the request params become the body, written by the config's content type (JSON through
 * the "json" converter, multipart with File values as file parts, else a form). A url ending in
 * "@@name:value" sends that pair as a header instead.
 */
public class RequestClient {
    private final OkHttpClient http;
    private final Map<String, Converter<Object, String>> converters = new HashMap<>();
    /**
     * Read when each reply arrives, not when execute runs, so setParser also changes the parser
     * used for replies still pending.
     */
    private DefaultParser parser = new DefaultParser();

    private RequestClient(OkHttpClient http) {
        this.http = http;
    }

    public static RequestClient create() {
        return new RequestClient(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build());
    }

    public void setParser(DefaultParser parser) {
        this.parser = parser;
    }

    public void registerConverter(String name, Converter<Object, String> converter) {
        converters.put(name, converter);
    }

    public void execute(String url, Map<String, ?> params, RequestParams requestParams, RequestConfig config, RequestCallback callback) {
        // The callback gets this thread's looper, or the main looper on a thread without one, so
        // results can be posted back where the request began.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        LooperHolder looperHolder = new LooperHolder(looper);
        Request request;
        try {
            request = buildRequest(url, params, requestParams, config);
        } catch (RuntimeException e) {
            // A url that doesn't parse, or another build error, still gives the callback an
            // onStart with a null call, so the failure has an id to report.
            callback.onFailure(callback.onStart(null, looperHolder), e);
            return;
        }
        Call call = http.newCall(request);
        int id = callback.onStart(call, looperHolder);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(id, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    callback.onResponse(id, response, parser);
                } finally {
                    // Closed after the callback returns, so the callback must read the body before
                    // returning; a body kept for later can no longer be read.
                    response.close();
                }
            }
        });
    }

    private Request buildRequest(String url, Map<String, ?> params, RequestParams requestParams, RequestConfig config) {
        Request.Builder builder = new Request.Builder();
        // Example: "…/list@@lang:en" sends header lang: en to "…/list"; the first "@@" splits, the
        // first colon after it splits name from value, so "a:b:c" gives value "b:c", and with no
        // colon or an empty name the suffix is dropped without a header.
        int mark = url.indexOf("@@");
        if (mark >= 0) {
            String header = url.substring(mark + 2);
            url = url.substring(0, mark);
            int colon = header.indexOf(':');
            if (colon > 0) builder.header(header.substring(0, colon), header.substring(colon + 1));
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("not an http url: " + url);
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Null values are skipped; others go in by String.valueOf, after any query the url
                // already had.
                if (e.getValue() != null) urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        builder.url(urlBuilder.build());
        for (Map.Entry<String, String> e : config.getHeaders().entrySet()) {
            // header() replaces a same-named header, so a config header overrides one from the url
            // suffix.
            if (e.getValue() != null) builder.header(e.getKey(), e.getValue());
        }
        if (!config.isCacheable()) builder.header("Cache-Control", "no-cache");
        String method = config.getMethod().toUpperCase();
        // OkHttp forbids a body on GET and HEAD, so those get null; any other method gets its body
        // from buildBody.
        builder.method(method, HttpMethod.permitsRequestBody(method) ? buildBody(requestParams, config) : null);
        return builder.build();
    }

    private RequestBody buildBody(RequestParams requestParams, RequestConfig config) {
        String contentType = config.getContentType();
        if (requestParams == null) requestParams = new RequestParams();
        Map<String, Object> values = requestParams.getParams();
        // A raw body wins over the values; its own type is used, else the config's, else none.
        if (requestParams.getRawBody() != null) {
            String type = requestParams.getRawContentType() != null ? requestParams.getRawContentType() : contentType;
            return RequestBody.create(type != null ? MediaType.parse(type) : null, requestParams.getRawBody());
        }
        // MultipartBody needs at least one part, so an empty map falls through to the form branch
        // and sends an empty form.
        if (contentType != null && contentType.startsWith("multipart/") && !values.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getValue() instanceof File) {
                    File file = (File) e.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    multipart.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
                } else if (e.getValue() != null) {
                    multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            return multipart.build();
        }
        if (contentType != null && contentType.contains("json")) {
            // Needs a converter registered under "json"; it turns the values map into the body
            // text.
            return RequestBody.create(MediaType.parse(contentType), converters.get("json").convert(values));
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() != null) form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return form.build();
    }
}
