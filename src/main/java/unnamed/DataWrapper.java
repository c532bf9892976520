package unnamed;

/**
 * The inner {data: ...} object of answers whose payload is wrapped once more.
 */
public class DataWrapper<T> {
    public T data;
}
