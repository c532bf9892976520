/*
 * Tests two password flows against the StubServerRule's server and reads the stored password back
 * from its user records after each step. A first login as agent02 (user 1002) is forced into
 * ModifyPwdActivity2, which blocks back, refuses a weak password, saves a valid one and finishes
 * with RESULT_OK, after which the login screen opens the main screen. Changing user 1001's
 * password is refused while the old password is wrong. Once it succeeds, LogoutActivity ends the
 * session and returns to the main screen with user id -1.
 */
package com.briterel.aa.ui.activities;

import static com.briterel.aa.ui.activities.LoginSupport.captcha;
import static com.briterel.aa.ui.activities.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

/** Job 5: the forced first-login password (ModifyPwdActivity2) and changing the password (ModifyPwdActivity) with its logout. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Reads the password the server holds for the user, so each step shows whether the server
     * itself changed it.
     */
    private String serverPassword(String userId) {
        return backend.server.users.byId(userId).get("password").getAsString();
    }

    @Test
    public void aFirstLoginMustSetANewPasswordBeforeTheMainScreen() throws Exception {
        // A visitor token must exist before the login screen opens, because the captcha code is
        // stored under a key built from that token and the test waits for that key.
        User2 visitor = LoginSupport.visitor(backend.server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Launch.waitFor("the captcha", () -> backend.server.sentCodes.containsKey("captcha for " + visitor.getToken()));
        type(login.findViewById(R.id.account_input), "agent02");
        type(login.findViewById(R.id.password_input), "Bb123456");
        type(login.findViewById(R.id.captcha_input), captcha(backend.server, visitor.getToken()));
        login.findViewById(R.id.agreement_checkbox).performClick();
        login.findViewById(R.id.login_button).performClick();
        Intent forced = Launch.awaitStarted(login);
        assertEquals(ModifyPwdActivity2.class.getName(), forced.getComponent().getClassName());

        ModifyPwdActivity2 modify = Robolectric.buildActivity(ModifyPwdActivity2.class, forced).setup().get();
        modify.onBackPressed();
        assertFalse("back is blocked", modify.isFinishing());
        type(modify.findViewById(R.id.et_pwd_1), "123456");
        type(modify.findViewById(R.id.et_pwd_2), "123456");
        modify.findViewById(R.id.submitButton).performClick();
        assertEquals("密码格式不正确，请按要求设置", ShadowToast.getTextOfLatestToast());
        // The second attempt uses letters of both cases plus digits, which the screen accepts and
        // submits.
        type(modify.findViewById(R.id.et_pwd_1), "Nn123456");
        type(modify.findViewById(R.id.et_pwd_2), "Nn123456");
        modify.findViewById(R.id.submitButton).performClick();

        Launch.waitFor("the password screen to close", modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("0", UserManager.getInstance().getUser().getFirstLogin());
        assertEquals("Nn123456", serverPassword("1002"));
        // Robolectric does not deliver results by itself, so the test feeds RESULT_OK back to the
        // login screen, which then starts the main screen.
        shadowOf(login).receiveResult(forced, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndLogsOut() throws Exception {
        User2 user = LoginSupport.signedIn(backend.server, "1001");
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify.findViewById(R.id.et_pwd_1), "Xx000000");
        type(modify.findViewById(R.id.et_pwd_2), "Zz654321");
        type(modify.findViewById(R.id.et_pwd_3), "Zz654321");
        modify.findViewById(R.id.btn_submit).performClick();
        // The refusal toast only appears after the server answers, hence the wait. The next line
        // shows the server kept the old password.
        Launch.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Aa123456", serverPassword("1001"));

        // Only the old-password field is retyped. The two new-password entries from the first
        // attempt stay in place.
        type(modify.findViewById(R.id.et_pwd_1), "Aa123456");
        modify.findViewById(R.id.btn_submit).performClick();
        Intent logout = Launch.awaitStarted(modify);
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        assertEquals("Zz654321", serverPassword("1001"));

        // Building LogoutActivity runs the logout. It ends the server session, resets the stored
        // user to id -1, and starts the main screen with loginOut set.
        LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        Intent next = Launch.awaitStarted(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loginOut", false));
        assertEquals("-1", UserManager.getInstance().getUser().getUserId());
        assertTrue("the logout screen closes", screen.isFinishing());
        // require on an ended token throws, which is the only way to pass. An AssertionError is
        // not a RuntimeException, so if the session is still live the error escapes the catch and
        // fails the test.
        try {
            backend.server.sessions.require(user.getToken());
            throw new AssertionError("the old session is still live");
        } catch (RuntimeException expected) {
            // the logout ended the session
        }
    }
}
