/*
 * Drives two password logins end to end under Robolectric against the stub server: one that the
 * server answers with an SMS check, and one for an account with no phone, which has to bind one.
 * loginWith seeds a visitor session, fills the login form with the captcha that the server
 * recorded for that visitor's token, and submits. Each test then builds the next screen from the
 * intent the login started and types the SMS code the server recorded. It delivers the result back
 * to the login by hand and expects MainActivity next. The signed-in user is read from the
 * UserManager singleton after each screen closes.
 */
package com.briterel.aa.ui.activities;

import static com.briterel.aa.ui.activities.LoginSupport.captcha;
import static com.briterel.aa.ui.activities.LoginSupport.sms;
import static com.briterel.aa.ui.activities.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the second SMS step of a password login (LoginCheckActivity) and binding a phone during login (BindPhoneActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginSecondStepTest {
    /**
     * A fresh stub server per test; its sentCodes map is where the tests read the captcha and SMS
     * codes that a real user would see.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Order matters: the visitor is stored before LoginActivity is built, because the captcha is
     * keyed by that visitor's token, and the test waits for the captcha before reading it. Returns
     * the login screen so the caller can take the intent it starts.
     */
    private LoginActivity loginWith(String account, String password) throws Exception {
        User2 visitor = LoginSupport.visitor(backend.server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The key is "captcha for " plus the token. LoginSupport.captcha asserts the entry exists,
        // so reading it before the server recorded it would fail the test.
        Launch.waitFor("the captcha", () -> backend.server.sentCodes.containsKey("captcha for " + visitor.getToken()));
        type(login.findViewById(R.id.account_input), account);
        type(login.findViewById(R.id.password_input), password);
        type(login.findViewById(R.id.captcha_input), captcha(backend.server, visitor.getToken()));
        // The agreement box is ticked before the button, as a user must do before submitting.
        login.findViewById(R.id.agreement_checkbox).performClick();
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void anAccountUnderSmsCheckConfirmsTheLoginWithACodeToItsPhone() throws Exception {
        // A user name, not a phone: the check goes to the login phone that the server's answer names.
        LoginActivity login = loginWith("agent03", "Ee123456");
        Intent checkIntent = Launch.awaitStarted(login);
        assertEquals(LoginCheckActivity.class.getName(), checkIntent.getComponent().getClassName());

        // The field is static, so a value from an earlier activity outlives it. Zeroing it before
        // the screen is built leaves no countdown pending, so the resend tap below is expected to
        // send an SMS at once.
        LoginCheckActivity.resendDeadline = 0;
        LoginCheckActivity check = Robolectric.buildActivity(LoginCheckActivity.class, checkIntent).setup().get();
        // The hint names 13800000003, the phone from the server's answer, not "agent03", the user
        // name that was typed.
        assertEquals("登录⼿机号：13800000003", ((TextView) check.findViewById(R.id.phone_hint)).getText().toString());
        check.findViewById(R.id.resend_button).performClick();
        Launch.waitFor("the SMS", () -> backend.server.sentCodes.containsKey("SMS code for 13800000003"));
        type(check.findViewById(R.id.code_input), sms(backend.server, "13800000003"));
        check.findViewById(R.id.submit_button).performClick();

        // Success is seen only as the check screen finishing itself. The user check below shows
        // that this screen, not the login, stored the session for user 1003.
        Launch.waitFor("the check to close", check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals("1003", UserManager.getInstance().getUser().getUserId());
        // Robolectric does not return results between activities on its own. receiveResult hands
        // RESULT_OK to the login, which then starts MainActivity.
        shadowOf(login).receiveResult(checkIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneAndIsLoggedIn() throws Exception {
        LoginActivity login = loginWith("agent04", "Ff123456");
        Intent bindIntent = Launch.awaitStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());

        // The bind screen's countdown end is also static and is reset for the same reason, before
        // the screen is built.
        BindPhoneActivity.sCountdownEndElapsedRealtime = 0;
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        type(bind.findViewById(R.id.et_phone), "13800000004");
        bind.findViewById(R.id.tv_send_bindPhoneActivity).performClick();
        Launch.waitFor("the SMS", () -> backend.server.sentCodes.containsKey("SMS code for 13800000004"));
        type(bind.findViewById(R.id.et_code), sms(backend.server, "13800000004"));
        bind.findViewById(R.id.tv_commit_bindPhoneActivity).performClick();

        Launch.waitFor("the binding to close", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("1004", UserManager.getInstance().getUser().getUserId());
        // The stored user carries the number just bound, not one from the server's first login
        // answer.
        assertEquals("13800000004", UserManager.getInstance().getUser().getMobile());
        shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null);
        // After a bind, the login screen also finishes itself besides starting MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
