package unnamed;

/**
 * A token could not be refreshed.
 */
public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }
}
