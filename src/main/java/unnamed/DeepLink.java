package unnamed;

import android.os.Bundle;

/**
 * An app link read from a launch intent: the host names the target (a main tab), the extras carry
 * its parameters.
 */
public class DeepLink {

    private final String host;
    private final Bundle extras;

    public DeepLink(String host, Bundle extras) {
        this.host = host;
        this.extras = extras;
    }

    public String getHost() {
        return host;
    }

    public Bundle getExtras() {
        return extras;
    }
}
