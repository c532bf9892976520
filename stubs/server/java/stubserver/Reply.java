package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * An answer: the JSON envelope {code, msg, data} the app's callbacks read (code 200 is success), or raw bytes.
 * RequestCallback reads data; RequestCallback2 reads data.data (wrapped); RequestCallback3 reads the whole
 * envelope into its bean (BCD: code, msg, data; extra top-level fields through with()).
 */
public final class Reply {
    public static final int OK = 200;
    /** No token, or one the server never issued. */
    public static final int TOKEN_INVALID = 40400;
    /** A token that has expired or was replaced by a refresh. */
    public static final int TOKEN_EXPIRED = 40408;

    static final Gson gson = new GsonBuilder().serializeNulls().create();

    final int status;
    final String contentType;
    final byte[] bytes;
    private final JsonObject envelope;

    private Reply(int status, String contentType, byte[] bytes, JsonObject envelope) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
        this.envelope = envelope;
    }

    /** {code: 200, msg: "success", data}; data may be a JsonElement or any object Gson can write. */
    public static Reply ok(Object data) {
        return envelope(OK, "success", data);
    }

    /** {code: 200, msg: "success", data: {data}} for RequestCallback2 and beans with a data list. */
    public static Reply wrapped(Object data) {
        JsonObject inner = new JsonObject();
        inner.add("data", toJson(data));
        return envelope(OK, "success", inner);
    }

    /** {code, msg, data: null}: a failure the app shows with its message. */
    public static Reply fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    /** An answer with only an HTTP status (and a JSON body); the app sees it as an HTTP error. */
    public static Reply httpStatus(int status, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("msg", msg);
        return new Reply(status, "application/json;charset=UTF-8", null, body);
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes, null);
    }

    public static Reply html(String html) {
        return bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a top-level field next to code, msg and data (a page's total, for instance). */
    public Reply with(String name, Object value) {
        envelope.add(name, toJson(value));
        return this;
    }

    byte[] body() {
        return bytes != null ? bytes : gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    private static Reply envelope(int code, String msg, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", toJson(data));
        return new Reply(200, "application/json;charset=UTF-8", null, body);
    }

    static JsonElement toJson(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value);
    }

    /** Thrown by a handler (or by Call.session()) to answer with this reply at once. */
    public static final class Failure extends RuntimeException {
        final Reply reply;

        public Failure(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
