package unnamed;

import android.content.Intent;

/**
 * A screen that keeps the data of its last onActivityReenter until it is asked for it once
 * (BaseActivity has the same contract).
 */
public interface PendingIntentProvider {
    Intent popPendingIntent();
}
