package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.google.gson.Gson;

import stubserver.StubServer;

/** What the login and account tests share: a stored session as the app keeps it, and the codes the user reads. */
final class LoginSupport {

    private LoginSupport() {
    }

    /** The state after the launch screen signed in a visitor: a visitor user with a live token. */
    static User2 visitor(StubServer server) {
        return store(server, "-1");
    }

    /** The state after a login of the account with this userId. */
    static User2 signedIn(StubServer server, String userId) {
        return store(server, userId);
    }

    private static User2 store(StubServer server, String userId) {
        User2 user = new Gson().fromJson(server.users.view(server.sessions.issue(userId)), User2.class);
        assertTrue(UserManager.getInstance().saveUser(user));
        UserManager.getInstance().getUser(); // read back: kept in memory from now on
        return user;
    }

    /** The answer of the last captcha shown to this client (its token, "anonymous" without one), as the user reads it. */
    static String captcha(StubServer server, String client) {
        String answer = server.sentCodes.get("captcha for " + client);
        assertNotNull("no captcha shown to " + client, answer);
        return answer;
    }

    /** The last SMS code sent to the number, as the user reads it on the phone. */
    static String sms(StubServer server, String mobile) {
        String code = server.sentCodes.get("SMS code for " + mobile);
        assertNotNull("no SMS sent to " + mobile, code);
        return code;
    }

    static void type(EditText field, String text) {
        field.setText(text);
    }
}
