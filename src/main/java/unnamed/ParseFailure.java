package unnamed;

import java.io.IOException;

/**
 * The body is JSON but does not fit the type the callback asks for.
 */
public class ParseFailure extends IOException {
    public ParseFailure(Throwable cause) {
        super(cause);
    }
}
