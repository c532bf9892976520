/*
 * Drives the login proxy screen under Robolectric. With a phone number on the shadowed telephony
 * service, it opens the carrier login page, whose button and agreement dialog sign in user 1001
 * and lead to the main screen. With no number, the proxy goes straight to SMS login. Each test
 * builds the proxy and then reads the next started activity from it, because Robolectric only
 * records a start and does not run the started screen.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: one-tap carrier login through the SDK stand-in, and its fallback to SMS login. */
@RunWith(RobolectricTestRunner.class)
public class OneTapLoginTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Grants READ_PHONE_STATE and sets the line-1 number on the shadowed TelephonyManager, so code
     * that reads the SIM number finds one. The second test skips this call, so the proxy sees no
     * number there.
     */
    private static void simNumber(String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    @Test
    public void tappingOneTapLoginAfterAgreeingSignsInTheSimsAccount() throws Exception {
        simNumber("13800000001");
        LoginProxyActivity proxy = Robolectric.buildActivity(LoginProxyActivity.class).setup().get();
        Intent pageIntent = Launch.awaitStarted(proxy);
        assertEquals(LoginAuthActivity.class.getName(), pageIntent.getComponent().getClassName());
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class, pageIntent).setup().get();
        // Advances the main looper's clock by 400 ms, so work the page posted with a delay during
        // setup runs before the button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        page.findViewById(R.id.login_button).performClick();
        Dialog agreement = Launch.awaitDialog();
        Thread.sleep(600); // reading the agreement
        agreement.findViewById(R.id.common_dialog_positive).performClick();

        // The proxy, not the page, starts the main screen once the login completes, so the next
        // started activity is read from the proxy.
        Intent next = Launch.awaitStarted(proxy);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", UserManager.getInstance().getUser().getUserId());
        assertTrue(page.isFinishing());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void withoutASimNumberTheLoginFallsBackToSmsLogin() throws Exception {
        LoginProxyActivity proxy = Robolectric.buildActivity(LoginProxyActivity.class).setup().get();

        Intent next = Launch.awaitStarted(proxy);

        assertEquals(LoginSmsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ifOnKeyFiled", false));
        // No stored user has a valid session, because nothing signed in on this path.
        assertFalse(UserManager.getInstance().hasValidUser(proxy));
    }
}
