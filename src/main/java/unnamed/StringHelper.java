package unnamed;

/**
 * Null-safe string checks.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The trimmed text as an int, or 0 when it is empty or not a number. */
    public static int parseInt(String s) {
        if (isEmpty(s)) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
