/*
 * Keeps converters in buckets keyed by string, and the keys list sets the order in which buckets
 * are searched. register adds to a bucket, creating it and appending its key on first use. The
 * lookups walk keys in order and each bucket in insertion order, keeping the entries whose types
 * match. reorderKeys changes that search order without dropping any key. All registry methods are
 * synchronized on the instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeRegistry {

    /**
     * Bucket search order. After reorderKeys it may hold keys with no bucket, and lookups skip
     * those.
     */
    public final List<String> keys = new ArrayList<>();
    public final Map<String, List<ConverterEntry<?, ?>>> converterMap = new HashMap<>();

    public synchronized <T, R> void register(String key, Converter<T, R> converter, Class<T> inputClass, Class<R> outputClass) {
        final List<ConverterEntry<?, ?>> bucket = getOrCreateBucket(key);
        bucket.add(new ConverterEntry<>(inputClass, outputClass, converter));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T, R> List<Converter<T, R>> getConverters(Class<T> tClass, Class<R> rClass) {
        final List<Converter<T, R>> converters = new ArrayList<>();

        for (String key : keys) {
            final List<ConverterEntry<?, ?>> bucket = converterMap.get(key);
            if (bucket == null) continue;

            for (ConverterEntry<?, ?> entry : bucket) {
                if (entry.matches(tClass, rClass)) {
                    converters.add((Converter<T, R>) entry.converter);
                }
            }
        }

        return converters;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T, R> List<Class<R>> getOutputTypes(Class<T> tClass, Class<R> rClass) {
        final List<Class<R>> types = new ArrayList<>();

        for (String key : keys) {
            final List<ConverterEntry<?, ?>> bucket = converterMap.get(key);
            if (bucket == null) continue;

            for (ConverterEntry<?, ?> entry : bucket) {
                if (entry.matches(tClass, rClass)) {
                    // Output classes are deduplicated, and each keeps the position of its first
                    // match.
                    if (!types.contains(entry.outputType)) {
                        types.add((Class<R>) entry.outputType);
                    }
                }
            }
        }

        return types;
    }

    public final synchronized List<ConverterEntry<?, ?>> getOrCreateBucket(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }

        List<ConverterEntry<?, ?>> bucket = converterMap.get(key);
        if (bucket == null) {
            bucket = new ArrayList<>();
            converterMap.put(key, bucket);
        }
        return bucket;
    }

    public synchronized void reorderKeys(List<String> newOrder) {
        final List<String> temp = new ArrayList<>(keys);
        keys.clear();
        // Keys in newOrder come first, in the given order, followed by the old keys it does not
        // mention, in their old order. For example, keys [a, b, c] with newOrder [c, x] become [c,
        // x, a, b].
        keys.addAll(newOrder);

        for (String key : temp) {
            if (!newOrder.contains(key)) {
                keys.add(key);
            }
        }
    }

    public static class ConverterEntry<T, R> {
        public final Class<T> inputType;
        public final Class<R> outputType;
        public final Converter<T, R> converter;

        public ConverterEntry(Class<T> inputType, Class<R> outputType, Converter<T, R> converter) {
            this.inputType = inputType;
            this.outputType = outputType;
            this.converter = converter;
        }

        public boolean matches(Class<?> tClass, Class<?> rClass) {
            // An entry matches when it accepts the requested input type and produces something
            // usable as the requested output. For example, an entry of (Object, String) matches a
            // query of (Integer, CharSequence).
            return inputType.isAssignableFrom(tClass) && rClass.isAssignableFrom(outputType);
        }
    }
}
