/*
 * Checks through NotificationManagerCompat whether this app may post notifications. Each
 * getInstance call makes a new object that holds the application context, not the caller's
 * context.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets this app post notifications.
 */
public final class NotificationPermission {
    public final Context context;

    private NotificationPermission(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationPermission getInstance(Context context) {
        return new NotificationPermission(context);
    }

    public boolean isEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
