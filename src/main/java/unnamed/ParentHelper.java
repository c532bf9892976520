package unnamed;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ties parsed beans to the object that holds them, and checks the beans an object holds.
 */
public final class ParentHelper {
    private static final Map<Object, Object> parents = Collections.synchronizedMap(new WeakHashMap<>());

    private ParentHelper() {
    }

    public static void attachParent(Object child, Object parent) {
        if (parent == null) {
            parents.remove(child);
        } else {
            parents.put(child, new WeakReference<>(parent));
        }
    }

    /**
     * True when every CheckableBean held in the object's fields (directly or in a collection or array field)
     * passes its own check. Null fields pass.
     */
    public static boolean isValid(Object bean) {
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                try {
                    field.setAccessible(true);
                    if (!isValidValue(field.get(bean))) return false;
                } catch (IllegalAccessException | RuntimeException e) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isValidValue(Object value) {
        if (value instanceof CheckableBean) return ((CheckableBean) value).check();
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.emptyList();
        for (Object item : items) {
            if (item instanceof CheckableBean && !((CheckableBean) item).check()) return false;
        }
        return true;
    }
}
