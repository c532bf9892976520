/*
 * Parses an answer body with Gson into the requested Type, then walks the result by reflection so
 * each CheckableBean found learns which object holds it. convert rejects non-JSON text with
 * NetworkException and reports Gson failures as ParseFailure. attach recurses through collections,
 * maps, arrays and the fields of app classes, sharing one identity set per call.
 */
package unnamed;

import com.briterel.aa.http.HttpConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Turns the text of an answer into the type a callback asks for with a Gson converter, then gives every
 * CheckableBean inside the result the object that holds it. An empty body gives null.
 */
public class ConverterAdapter {
    private final Gson converter;

    public ConverterAdapter(Gson converter) {
        this.converter = converter;
    }

    public Object convert(String body, Type type) throws ParseFailure, HttpConfig.NetworkException {
        String text = body == null ? "" : body.trim();
        // Blank text yields null without calling Gson, so callers must accept a null result.
        if (text.isEmpty()) return null;
        // Only text opening with '{' or '[' counts as JSON; an HTML error page fails here, with at
        // most its first 80 characters in the message.
        if (!text.startsWith("{") && !text.startsWith("[")) {
            throw new HttpConfig.NetworkException("not a JSON answer: " + text.substring(0, Math.min(80, text.length())));
        }
        Object result;
        try {
            result = converter.fromJson(text, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            throw new ParseFailure(e);
        }
        // Identity, not equals, decides whether a value was seen, so cycles end and equal but
        // distinct beans are each visited.
        attach(result, null, Collections.newSetFromMap(new IdentityHashMap<>()));
        return result;
    }

    /** Ties each CheckableBean reachable from the value to the object holding it (for list items: the list's holder). */
    private static void attach(Object value, Object holder, Set<Object> seen) {
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || !seen.add(value)) return;
        // The top-level result has no holder and gets no setParent; a bean reached twice keeps the
        // parent from its first visit.
        if (value instanceof CheckableBean && holder != null) ((CheckableBean) value).setParent(holder);
        if (value instanceof Collection) {
            // Container elements get the container's holder: for a bean with a List of items, each
            // item's parent is that bean.
            for (Object item : (Collection<?>) value) attach(item, holder, seen);
        } else if (value instanceof Map) {
            for (Object item : ((Map<?, ?>) value).values()) attach(item, holder, seen);
        } else if (value instanceof Object[]) {
            for (Object item : (Object[]) value) attach(item, holder, seen);
        } else {
            // Walks up the class chain and stops at the first platform class, leaving library
            // internals alone.
            for (Class<?> type = value.getClass(); type != null && !isPlatformClass(type); type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                    try {
                        field.setAccessible(true);
                        attach(field.get(value), value, seen);
                    } catch (IllegalAccessException | RuntimeException ignored) {
                    }
                }
            }
        }
    }

    private static boolean isPlatformClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("com.google.");
    }
}
