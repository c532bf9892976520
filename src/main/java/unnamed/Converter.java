package unnamed;

/**
 * Turns a value of one type into another (request bodies into their text, for instance).
 */
public interface Converter<T, R> {
    R convert(T value);
}
