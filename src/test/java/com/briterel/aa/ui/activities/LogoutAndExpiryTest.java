/*
 * Covers the two ways a signed-in session turns back into a visitor. One is the user confirming
 * logout from the settings screen. The other is the server rejecting an expired token, which sends
 * the app through VisitorRouterActivity. Both tests seed a session with LoginSupport.signedIn and
 * follow the intents each screen starts by building the next activity from them. They end on
 * MainActivity with the loginOut extra and a visitor, userId "-1", in UserManager.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: logging out from the settings (LogoutActivity) and the switch to a visitor when the session expired (VisitorRouterActivity). */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndExpiryTest {
    /**
     * Each test gets its own stub server, so expiring a token here does not affect other tests.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void loggingOutFromTheSettingsLeavesAVisitorOnTheMainScreen() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        // The settings screen does not log out itself; it starts LogoutActivity, which asks first.
        Intent logout = Launch.awaitStarted(settings);
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());

        LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        // Only the positive button of the dialog leads on to the logout.
        Dialog confirm = Launch.awaitDialog();
        confirm.findViewById(R.id.common_dialog_positive).performClick();

        Intent next = Launch.awaitStarted(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loginOut", false));
        assertEquals("-1", UserManager.getInstance().getUser().getUserId());
        // A visitor is both userId "-1" and userType "0" after logout.
        assertEquals("0", UserManager.getInstance().getUser().getUserType());
    }

    @Test
    public void anExpiredSessionSwitchesToAVisitor() throws Exception {
        User2 user = LoginSupport.signedIn(backend.server, "1001");
        // The token is expired only on the server; the app still holds it, so its next request is
        // the one that finds out.
        backend.server.sessions.expire(user.getToken());

        // Any screen that loads user data on start would do; this one's request is the one that
        // meets the expired token.
        UserInfoDetailActivity screen = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        Intent router = Launch.awaitStarted(screen);
        assertEquals(VisitorRouterActivity.class.getName(), router.getComponent().getClassName());

        VisitorRouterActivity visitorRouter = Robolectric.buildActivity(VisitorRouterActivity.class, router).setup().get();
        Intent next = Launch.awaitStarted(visitorRouter);
        // Several requests of the screen fail with the same expired token, and each one starts the
        // router again. Those intents are skipped until one names another screen.
        while (next.getComponent().getClassName().equals(VisitorRouterActivity.class.getName())) {
            next = Launch.awaitStarted(visitorRouter); // the screen's other expired requests route too
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loginOut", false));
        User2 visitor = UserManager.getInstance().getUser();
        assertEquals("-1", visitor.getUserId());
        // The new visitor token must be one the server's sessions know, so the router fetched a
        // fresh session instead of reusing the expired one.
        backend.server.sessions.require(visitor.getToken());
    }
}
