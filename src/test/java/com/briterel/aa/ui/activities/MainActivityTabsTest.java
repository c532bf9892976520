/*
 * Checks the bottom tabs of MainActivity for a visitor reached through the splash screen. A tap
 * and a TargetPath event on EventBus each change the shown fragment and showingPosition. The
 * selected tab's title takes the selected colour while the one before turns back to the normal
 * colour. A tap on the orders tab instead opens the login screen and keeps the selection where it
 * was.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.entry.TargetPath;
import com.briterel.aa.ui.fragments.product.ProductFragment;
import com.briterel.aa.ui.fragments.raiders.RaidersFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {
    /**
     * The stub server backs the splash and the main screen's requests.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Tabs are told apart by their title's text colour: the tabStrip child at the position holds a
     * tabTitle view.
     */
    private static int titleColor(MainActivity main, int position) {
        TextView title = main.rootFragment.tabStrip.getChildAt(position).findViewById(R.id.tabTitle);
        return title.getCurrentTextColor();
    }

    @Test
    public void tabsSwitchByTapAndByATargetPathEvent() throws Exception {
        // Stored before the splash is built, so it is in place when the splash runs.
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        SplashActivity splash = Launch.startSplash().get();
        // The intent that the splash starts is handed to openMain, so the main screen is the one
        // the app itself launches.
        MainActivity main = Launch.openMain(Launch.awaitStarted(splash));
        int selected = main.getResources().getColor(R.color.colorTabSelected);
        int normal = main.getResources().getColor(R.color.colorTabNormal);

        main.rootFragment.tabStrip.getChildAt(2).performClick();
        // The fragment switch is not immediate, so the test waits before checking the position and
        // colours.
        Launch.waitFor("the articles tab", () -> main.rootFragment.getCurrentFragment() instanceof RaidersFragment);
        assertEquals(2, main.rootFragment.showingPosition);
        assertEquals(selected, titleColor(main, 2));
        assertEquals(normal, titleColor(main, 0));

        // A visitor's tap on the orders tab opens the login screen and leaves the selection alone.
        main.rootFragment.tabStrip.getChildAt(3).performClick();
        // No user is signed in here, so tab 3 starts LoginProxyActivity instead of switching, and
        // showingPosition stays 2.
        Intent login = Launch.awaitStarted(main);
        assertEquals(LoginProxyActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, main.rootFragment.showingPosition);

        // TargetPath(1, "tag-1") selects tab 1. MainActivity must already be listening on the
        // default EventBus for this post to reach it.
        EventBus.getDefault().post(new TargetPath(1, "tag-1"));
        Launch.waitFor("the product tab", () -> main.rootFragment.getCurrentFragment() instanceof ProductFragment);
        assertEquals(1, main.rootFragment.showingPosition);
        assertEquals(selected, titleColor(main, 1));
        assertEquals(normal, titleColor(main, 2));
    }
}
