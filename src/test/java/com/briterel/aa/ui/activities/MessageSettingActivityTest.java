/*
 * Checks the do-not-disturb screen reached from the settings screen. A toggle's tap is saved on
 * the server per user, the server's answer shows as a toast, and the toggle is restored when the
 * save fails. open() navigates through the settings screen each time and waits for configId, the
 * loaded record. Reopening the screen shows whether the state came back from the server.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {
    /**
     * The test stops this server part way through to make a save fail.
     */
    @Rule
    public StubServerRule backend = new StubServerRule();

    /** The do-not-disturb screen opened from its row in the Mine tab's settings, once its record has loaded. */
    private static MessageSettingActivity open() throws InterruptedException {
        // A fresh settings screen on each call, so each open() reloads the record.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_message_notice).performClick();
        Intent intent = Launch.awaitStarted(settings);
        assertEquals(MessageSettingActivity.class.getName(), intent.getComponent().getClassName());
        MessageSettingActivity screen = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup().get();
        // A non-null configId is taken as the sign that the record has loaded and the toggles show
        // its values.
        Launch.waitFor("the do-not-disturb record", () -> screen.configId != null);
        return screen;
    }

    /**
     * The toast tells that the save answered; the selection is asserted only after it, since the
     * toggle may change back on failure.
     */
    private static void tap(android.view.View toggle, String toast) throws InterruptedException {
        toggle.performClick();
        Launch.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void togglesAreSavedAndComeBackFromTheServer() throws Exception {
        MsgTests.signIn(backend, "1001");
        MessageSettingActivity screen = open();
        assertFalse(screen.orderNoticeView.isSelected());
        assertFalse(screen.receiptRevisitView.isSelected());

        tap(screen.orderNoticeView, "订单提醒勿扰模式已开启");
        tap(screen.receiptRevisitView, "回执回访勿扰模式已开启");
        assertTrue(screen.orderNoticeView.isSelected());

        // The same configId on reopening shows that the record is reused for the user, not created
        // again.
        MessageSettingActivity again = open();
        assertEquals(screen.configId, again.configId);
        assertTrue(again.orderNoticeView.isSelected());
        assertTrue(again.receiptRevisitView.isSelected());
        assertFalse(again.goodsNoticeView.isSelected());
        tap(again.orderNoticeView, "订单提醒勿扰模式已关闭");
        assertFalse(again.orderNoticeView.isSelected());
        assertTrue(again.receiptRevisitView.isSelected());

        // Each user has his own record.
        MsgTests.signIn(backend, "1002");
        // User 1002 sees receiptRevisit off although 1001 turned it on.
        MessageSettingActivity other = open();
        assertFalse(other.receiptRevisitView.isSelected());

        // A save that fails puts the toggle back as it was.
        backend.server.stop();
        // With the server stopped the save fails with a network toast, and the toggle stays
        // unselected.
        tap(other.goodsNoticeView, "网络异常，请检查网络连接");
        assertFalse(other.goodsNoticeView.isSelected());
    }
}
