package unnamed;

import android.util.Log;

/**
 * Ties the app's usage log to the signed-in user after a login: the user's id and nickname are kept
 * in the cache and go into the log line of the login.
 */
public final class UserTracker {
    private static final String KEY_TRACKED_USER_ID = "trackedUserId";
    private static final String KEY_TRACKED_NICK_NAME = "trackedNickName";

    private UserTracker() {
    }

    public static void setUserInfo(String nickName, String userId) {
        CacheStore.getInstance().putString(KEY_TRACKED_USER_ID, userId);
        CacheStore.getInstance().putString(KEY_TRACKED_NICK_NAME, nickName);
        Log.i("UserTracker", "login: user " + userId + " (" + nickName + ")");
    }
}
