package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the body of an answer as text, in the charset the answer names (UTF-8 when it names none).
 */
public class DefaultParser {

    public String parse(Response response) throws NetworkFailure {
        ResponseBody body = response.body();
        if (body == null) return "";
        MediaType type = body.contentType();
        Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        try {
            return StreamUtils.readToString(body.byteStream(), charset.name());
        } catch (IOException e) {
            throw new NetworkFailure(e);
        }
    }
}
