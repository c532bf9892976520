/*
 * Robolectric tests of the splash launch flow against a StubServerRule backend. On first launch a
 * consent dialog appears. Agreeing starts MainActivity, finishes the splash and stores the
 * "showPrivacyPolicyDialog" flag in CacheStore. Refusing only finishes the splash. The CacheStore
 * flag and the UserManager session are singleton state that carries over from one launch to the
 * next within a test: the second test depends on the flag its first launch stored, and the last
 * test sets the flag itself so that no dialog is shown.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Test
    public void firstLaunchAsksConsentSignsInAVisitorAndOpensTheMainScreenWithItsTabs() throws Exception {
        SplashActivity splash = Launch.startSplash().get();

        Dialog consent = Launch.awaitDialog();
        TextView text = consent.findViewById(R.id.privacy_text);
        assertTrue(text.getText().toString().contains("《用户协议》"));
        assertTrue(text.getText().toString().contains("《隐私政策》"));
        // Checked before the agree click, so the session must already exist while the dialog is
        // still open.
        assertTrue("the visitor session is in place before the consent", UserManager.getInstance().hasValidUser(splash));
        assertEquals("0", UserManager.getInstance().getUser().getUserType());

        consent.findViewById(R.id.agree_button).performClick();
        Intent next = Launch.awaitStarted(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The flag defaults to false here, so true can only come from the agree click.
        assertTrue(CacheStore.getInstance().getBoolean("showPrivacyPolicyDialog", false));

        MainActivity main = Launch.openMain(next);
        String[] titles = {"首页", "产品", "攻略", "订单", "我的", "展业"};
        // The strip must hold exactly as many tabs as there are titles (six), and in the same
        // order.
        assertEquals(titles.length, main.rootFragment.tabStrip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = main.rootFragment.tabStrip.getChildAt(i).findViewById(R.id.tabTitle);
            assertEquals(titles[i], title.getText().toString());
        }
        assertEquals(0, main.rootFragment.showingPosition);
        TextView home = main.rootFragment.tabStrip.getChildAt(0).findViewById(R.id.tabTitle);
        // Tab 0 is the one showing, so only its title is expected in colorTabSelected.
        assertEquals(main.getResources().getColor(R.color.colorTabSelected), home.getCurrentTextColor());
    }

    @Test
    public void agreedConsentIsNotAskedAgain() throws Exception {
        SplashActivity first = Launch.startSplash().get();
        Launch.awaitDialog().findViewById(R.id.agree_button).performClick();
        Launch.awaitStarted(first);
        // Without this reset the first launch's consent dialog would still be the latest dialog,
        // and the null check below would fail.
        ShadowDialog.reset();

        SplashActivity second = Launch.startSplash().get();
        Intent next = Launch.awaitStarted(second);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The second launch starts MainActivity with no dialog because the flag stored by the
        // first agree click is still set.
        assertNull("no consent dialog on the second launch", ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingConsentLeavesTheApp() throws Exception {
        SplashActivity splash = Launch.startSplash().get();

        Launch.awaitDialog().findViewById(R.id.exit_button).performClick();

        assertTrue(splash.isFinishing());
        // Nothing is started after the exit click, and the flag stays at its false default.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(CacheStore.getInstance().getBoolean("showPrivacyPolicyDialog", false));
    }

    @Test
    public void aFailedVisitorSignInStillMovesOnToTheLoginScreen() throws Exception {
        // Setting the flag skips the dialog, so the splash goes straight to its sign-in step.
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        // With the server stopped, the sign-in call fails, and the splash must still move on.
        backend.server.stop();

        SplashActivity splash = Launch.startSplash().get();
        Intent next = Launch.awaitStarted(splash);

        assertEquals(LoginProxyActivity.class.getName(), next.getComponent().getClassName());
    }
}
