/*
 * Reads and writes small typed values in a SharedPreferences file, looked up by name from the app
 * context on every call. getInstance returns one shared object over the file app_cache. getStore
 * builds a new object for any other name, and objects with the same name use the same file. Writes
 * go through apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.briterel.aa.WtsApp;

/**
 * The app's small key-value settings, kept in SharedPreferences: getInstance() is the main store, getStore(name)
 * a store of its own.
 */
public final class CacheStore {
    /**
     * Keys used with these stores; each get method returns the given default for a key never
     * written.
     */
    public static final String SESSION_KEY = "session";
    public static final String LOGIN_KEY = "login";
    public static final String KEY_SERVER_TEL = "serverTel";
    public static final String KEY_AD_IMAGE_PATH = "adImagePath";
    public static final String KEY_SPLASH_PATH = "splashImagePath";
    public static final String KEY_SPLASH_DELAY = "splashDelay";
    public static final String KEY_SHOW_LAMP = "isShowLamp";
    public static final String SHOW_SERVICE = "isShowService";
    public static final String SIGN_LEAFLET_URL = "signleafletUrl";
    public static final String KEY_USER_INFO_URL = "userInfoUrl";
    public static final String KEY_SIGN_CONTRACT_URL = "signContractUrl";
    public static final String KEY_LOGIN_ROUTE = "loginRoute";
    public static final String KEY_SETTINGS_REDIRECT = "settingsRedirect";
    public static final String KEY_MARQUEE_SWITCH = "marqueeSwitch";
    public static final String CONFIG_KEY = "config";

    private static final CacheStore defaultStore = new CacheStore("app_cache");

    private final String name;

    private CacheStore(String name) {
        this.name = name;
    }

    public static CacheStore getInstance() {
        return defaultStore;
    }

    /**
     * A new object on every call, but only the name matters, so two calls with one name read and
     * write the same file.
     */
    public static CacheStore getStore(String name) {
        return new CacheStore(name);
    }

    private SharedPreferences prefs() {
        return WtsApp.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply does not report a failed disk write; a read right after it already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
