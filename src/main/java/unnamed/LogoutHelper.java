package unnamed;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

/**
 * Wipes what the signed-in user leaves in the app's web pages when the session ends (logout, switch
 * to a visitor): the web views' cookies and their local storage and databases. The stored user, the
 * java.net cookies and the cached session strings are UserManager.clearUserData's part.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void clear(Context context) {
        try {
            CookieManager cookies = CookieManager.getInstance();
            cookies.removeAllCookies(null);
            cookies.flush();
            WebStorage.getInstance().deleteAllData();
        } catch (RuntimeException e) {
            // No web view provider on this device: there is no web data to wipe.
            e.printStackTrace();
        }
    }
}
