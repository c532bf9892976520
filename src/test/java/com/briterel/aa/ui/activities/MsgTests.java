package com.briterel.aa.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.google.gson.Gson;

import stubserver.Sessions;

/** What the message, settings and feedback tests share: a signed-in user, and finding a view by its text. */
final class MsgTests {

    private MsgTests() {
    }

    /** Stores the account's user with a fresh token of the stand-in server, as a login leaves it. */
    static Sessions.Session signIn(StubServerRule backend, String userId) {
        Sessions.Session session = backend.server.sessions.issue(userId);
        User2 user = new Gson().fromJson(backend.server.users.view(session), User2.class);
        UserManager.getInstance().saveUser(user);
        // Read back at once: the user is then kept in memory, whatever later happens to the file under the
        // fixed data folder (which other test runs on this machine share).
        UserManager.getInstance().getUser();
        return session;
    }

    /** The first TextView under root showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
