package unnamed;

import java.io.IOException;

/**
 * The answer came but its body could not be read to the end.
 */
public class NetworkFailure extends IOException {
    public NetworkFailure(Throwable cause) {
        super(cause);
    }
}
