package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The accounts, read from data/users.json. Each is a JSON object with the app's user fields (userId, username,
 * mobile, name, userType, ...) and a password; the app never receives the password.
 */
public final class Users {
    public static final String VISITOR_ID = "-1";

    private final List<JsonObject> users = new ArrayList<>();

    Users(JsonArray seed) {
        for (JsonElement user : seed) users.add(user.getAsJsonObject());
    }

    public synchronized JsonObject byId(String userId) {
        return find("userId", userId);
    }

    /** The account whose username or mobile is the given text. */
    public synchronized JsonObject byAccount(String account) {
        JsonObject user = find("username", account);
        return user != null ? user : find("mobile", account);
    }

    public synchronized List<JsonObject> all() {
        return new ArrayList<>(users);
    }

    public synchronized void add(JsonObject user) {
        users.add(user);
    }

    public synchronized void remove(String userId) {
        users.remove(byId(userId));
    }

    /** The user as the app reads it (User2): the account's fields without the password, plus the token. */
    public synchronized JsonObject view(Sessions.Session session) {
        JsonObject view = new JsonObject();
        JsonObject user = session.isVisitor() ? null : byId(session.userId);
        if (user == null) {
            view.addProperty("userId", session.userId);
            view.addProperty("userType", "0");
        } else {
            for (Map.Entry<String, JsonElement> e : user.entrySet()) {
                if (!e.getKey().equals("password")) view.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        view.addProperty("token", session.token);
        return view;
    }

    private JsonObject find(String field, String value) {
        if (value == null) return null;
        for (JsonObject user : users) {
            if (user.has(field) && !user.get(field).isJsonNull() && value.equals(user.get(field).getAsString())) return user;
        }
        return null;
    }
}
