/*
 * Drives the SMS-code and password login screens against a StubServerRule server. Each test starts
 * from a visitor made by LoginSupport.visitor. The captcha answer is read from the server by the
 * visitor's token, and the SMS code by the mobile number. requestSmsCode runs the send-code flow
 * up to the countdown. passwordLogin fills the form and ticks the agreement but leaves the login
 * tap to the test. A successful login starts MainActivity with user 1001 in UserManager. A refusal
 * shows a toast, starts nothing and leaves user id "-1".
 */
package com.briterel.aa.ui.activities;

import static com.briterel.aa.ui.activities.LoginSupport.captcha;
import static com.briterel.aa.ui.activities.LoginSupport.sms;
import static com.briterel.aa.ui.activities.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: SMS-code login with its captcha (and the register and help pages), password login with its captcha. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /** Sends an SMS code from the SMS login screen: phone, the captcha the dialog shows, confirm. */
    private String requestSmsCode(LoginSmsActivity screen, String token, String mobile) throws Exception {
        // type comes from LoginSupport and enters text into the given field.
        type(screen.findViewById(R.id.phone_input), mobile);
        screen.findViewById(R.id.send_code).performClick();
        // The check for the captcha input tells the captcha dialog apart from any other dialog
        // that might be the latest.
        Launch.waitFor("the captcha dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.captcha_dialog_input) != null);
        Dialog captchaDialog = ShadowDialog.getLatestDialog();
        // The server keys the captcha by the visitor's token, so this answer only matches while
        // that token is current.
        type(captchaDialog.findViewById(R.id.captcha_dialog_input), captcha(backend.server, token));
        captchaDialog.findViewById(R.id.common_dialog_positive).performClick();
        TextView send = screen.findViewById(R.id.send_code);
        // The button text starting with "重新发送" shows the code was sent and the countdown runs.
        Launch.waitFor("the countdown", () -> send.getText().toString().startsWith("重新发送"));
        // Confirming a correct captcha closes the dialog.
        assertFalse(captchaDialog.isShowing());
        // Returns the code the server recorded as sent to this mobile.
        return sms(backend.server, mobile);
    }

    @Test
    public void smsLoginWithTheCaptchaAndTheCodeOpensTheMainScreen() throws Exception {
        User2 visitor = LoginSupport.visitor(backend.server);
        // countdownEndTime is static, so it is reset to keep a countdown from an earlier test from
        // carrying over.
        LoginSmsActivity.countdownEndTime = 0;
        LoginSmsActivity screen = Robolectric.buildActivity(LoginSmsActivity.class).setup().get();
        // The help icon becomes visible only once the screen has loaded, so the test waits for it
        // before tapping.
        Launch.waitFor("the help icon", () -> screen.findViewById(R.id.registration_image).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.register_link).performClick();
        // These links start their screen on the click itself, so the next started activity is read
        // without waiting.
        assertEquals(backend.server.url() + "/apps/signRegister", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        screen.findViewById(R.id.registration_image).performClick();
        assertEquals(backend.server.url() + "/h5/register", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        String code = requestSmsCode(screen, visitor.getToken(), "13800000001");
        type(screen.findViewById(R.id.code_input), code);
        // The agreement box has to be ticked before the login tap.
        screen.findViewById(R.id.agree_check).performClick();
        screen.findViewById(R.id.login_button).performClick();

        Intent next = Launch.awaitStarted(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", UserManager.getInstance().getUser().getUserId());
        // A successful login also finishes the SMS screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheUserStaysAVisitor() throws Exception {
        User2 visitor = LoginSupport.visitor(backend.server);
        LoginSmsActivity.countdownEndTime = 0;
        LoginSmsActivity screen = Robolectric.buildActivity(LoginSmsActivity.class).setup().get();
        String code = requestSmsCode(screen, visitor.getToken(), "13800000001");

        // Any code differing from the real one is wrong: "111111" if the real code is "000000",
        // otherwise "000000".
        type(screen.findViewById(R.id.code_input), code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.agree_check).performClick();
        screen.findViewById(R.id.login_button).performClick();

        Launch.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The login is refused, so the user stays the visitor, with id "-1".
        assertEquals("-1", UserManager.getInstance().getUser().getUserId());
    }

    /** Fills the password login: account, password and the captcha shown. */
    private LoginActivity passwordLogin(User2 visitor, String account, String password) throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The entry appears in sentCodes once the screen has asked for its captcha, so the answer
        // can then be read.
        Launch.waitFor("the captcha", () -> backend.server.sentCodes.containsKey("captcha for " + visitor.getToken()));
        type(screen.findViewById(R.id.account_input), account);
        type(screen.findViewById(R.id.password_input), password);
        type(screen.findViewById(R.id.captcha_input), captcha(backend.server, visitor.getToken()));
        // Ticking the agreement is left here so the callers only tap login.
        screen.findViewById(R.id.agreement_checkbox).performClick();
        return screen;
    }

    @Test
    public void passwordLoginWithTheCaptchaOpensTheMainScreen() throws Exception {
        User2 visitor = LoginSupport.visitor(backend.server);
        LoginActivity screen = passwordLogin(visitor, "agent01", "Aa123456");
        EditText password = screen.findViewById(R.id.password_input);
        screen.findViewById(R.id.eye_toggle).performClick();
        // After the eye toggle, the field no longer uses PasswordTransformationMethod, so the
        // password shows in plain text.
        assertFalse("the eye shows the password", password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

        screen.findViewById(R.id.login_button).performClick();

        Intent next = Launch.awaitStarted(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", UserManager.getInstance().getUser().getUserId());
        // The name comes from the server's answer to the login and is stored in UserManager.
        assertEquals("张明", UserManager.getInstance().getUser().getName());
    }

    @Test
    public void aWrongPasswordOrCaptchaIsRefusedWithANewCaptcha() throws Exception {
        User2 visitor = LoginSupport.visitor(backend.server);
        LoginActivity screen = passwordLogin(visitor, "agent01", "Wrong1234");
        backend.server.sentCodes.remove("captcha for " + visitor.getToken());

        screen.findViewById(R.id.login_button).performClick();

        Launch.waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Launch.waitFor("a new captcha", () -> backend.server.sentCodes.containsKey("captcha for " + visitor.getToken()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The password is now right, so only the captcha can cause the next refusal.
        type(screen.findViewById(R.id.password_input), "Aa123456");
        type(screen.findViewById(R.id.captcha_input), "-1"); // no sum of the captcha gives -1
        screen.findViewById(R.id.login_button).performClick();

        // A wrong captcha gives its own toast, different from the wrong-password one.
        Launch.waitFor("the captcha refusal", () -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("-1", UserManager.getInstance().getUser().getUserId());
    }
}
