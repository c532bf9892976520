package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List copies, so an adapter never shares its list with the caller.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static <T> ArrayList<T> copyOf(Collection<? extends T> source) {
        return source == null ? new ArrayList<>() : new ArrayList<>(source);
    }
}
