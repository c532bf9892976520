package unnamed;

import com.google.gson.Gson;

/**
 * Writes a request's params as the JSON text of its body.
 */
public class JsonConverter implements Converter<Object, String> {
    private final Gson serializer;

    public JsonConverter(Gson serializer) {
        this.serializer = serializer;
    }

    @Override
    public String convert(Object value) {
        return serializer.toJson(value);
    }
}
