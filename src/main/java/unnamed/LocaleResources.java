package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Keeps the app's text at its designed size: the resources a screen uses are held at font scale
 * 1 whatever the system's font-size setting is, so layouts sized for the design do not overflow.
 */
public final class LocaleResources {

    private LocaleResources() {
    }

    public static Resources wrap(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1f) {
            Configuration fixed = new Configuration(configuration);
            fixed.fontScale = 1f;
            resources.updateConfiguration(fixed, resources.getDisplayMetrics());
        }
        return resources;
    }
}
