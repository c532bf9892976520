package com.briterel.aa.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import unnamed.ConverterAdapter;

/**
 * How the app talks JSON with its server: serializer writes request bodies, converter reads answers into beans,
 * responseConverter reads the {code, msg, data} answers of RequestCallback and RequestCallback2. A String the
 * callback asks for takes the raw JSON of whatever the answer holds there (an object or array as its JSON text,
 * a number or boolean as its text).
 */
public final class HttpConfig {
    public static final Gson serializer = new Gson();
    public static final Gson converter = new GsonBuilder().registerTypeAdapter(String.class, new RawStringAdapter()).create();
    public static final ConverterAdapter responseConverter = new ConverterAdapter(converter);

    private HttpConfig() {
    }

    /** The answer is not one of the API's JSON answers (an HTML page of a proxy, for instance). */
    public static class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }

    private static final class RawStringAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BOOLEAN) return String.valueOf(in.nextBoolean());
            if (token == JsonToken.STRING || token == JsonToken.NUMBER) return in.nextString();
            JsonElement element = JsonParser.parseReader(in);
            return element.toString();
        }
    }
}
