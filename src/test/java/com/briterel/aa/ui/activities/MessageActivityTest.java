/*
 * Exercises the message centre as user 1001 against the stub server's messages. It covers the home
 * icon with its unread count, the three category tabs and their sub-category rows with badges, and
 * opening one sub-category, which marks it read. It also covers the mark-all action, which asks
 * first and clears only the category shown. shownList waits until the shown MsgFragment has the
 * wanted type and its rows are both in the adapter and laid out, so row() can find view holders.
 * Read state is checked again after a reload or a fresh activity, so it must come from the server.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.fragments.message.MsgFragment;
import com.briterel.aa.ui.widget.HeaderLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.HomeBinding;

/**
 * A fixed screen size keeps the count of laid-out rows, which shownList compares with the data
 * size, the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MessageActivityTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Each test starts signed in as 1001, whose messages fill the lists checked below.
     */
    @Before
    public void signIn() {
        MsgTests.signIn(backend, "1001");
    }

    /** The list of the category shown, once it holds the given number of rows. */
    private static MsgFragment shownList(MessageActivity activity, int type, int rows) throws InterruptedException {
        // A one-element array lets the waiting lambda keep the fragment it found, since a lambda
        // cannot assign a local variable.
        MsgFragment[] shown = new MsgFragment[1];
        // Example: shownList(activity, 1, 4) passes only once the current fragment is a
        // MsgFragment of type 1 whose adapter holds 4 items and whose list shows 4 child views.
        Launch.waitFor("the message list", () -> activity.rootFragment.getCurrentFragment() instanceof MsgFragment
                && (shown[0] = (MsgFragment) activity.rootFragment.getCurrentFragment()).msgType == type
                && shown[0].adapter != null && shown[0].adapter.getData().size() == rows
                && shown[0].recyclerView.getChildCount() == rows);
        return shown[0];
    }

    private static View row(MsgFragment list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this is
        // used only after shownList has waited.
        return list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean badge(View row) {
        // A badge counts as shown only when its view is VISIBLE; its text may remain set either
        // way.
        return row.findViewById(R.id.msgBadge).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theHomeMessageIconOpensTheCategoriesWithTheirSubCategoriesAndUnreadBadges() throws Exception {
        MainActivity main = HomeTests.openMain();
        HomeBinding home = (HomeBinding) HomeTests.home(main).getBinding();
        // The count appears only after the home screen's request, hence the wait before reading
        // "7".
        Launch.waitFor("the unread count", () -> home.unreadCountText.getVisibility() == View.VISIBLE);
        assertEquals("7", home.unreadCountText.getText().toString());

        home.messageView.performClick();
        Intent open = Launch.awaitStarted(main);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        // The tab strip holds the categories in this order; the first is shown on opening, and
        // index 2 is category type 3.
        String[] tabs = {"服务提醒", "商品公告", "系统通知"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], ((TextView) activity.rootFragment.tabStrip.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }

        MsgFragment service = shownList(activity, 1, 4);
        assertEquals("订单提醒", text(row(service, 0), R.id.msgSubTitle));
        assertEquals("订单待支付", text(row(service, 0), R.id.msgContent));
        assertEquals("2024-05-03 09:05", text(row(service, 0), R.id.msgTime));
        assertEquals("3", text(row(service, 0), R.id.msgBadge));
        assertTrue(badge(row(service, 0)));
        // Row 1 has no messages: it shows the placeholder text and no badge.
        assertEquals("暂无内容", text(row(service, 1), R.id.msgContent));
        assertFalse(badge(row(service, 1)));
        assertEquals("1", text(row(service, 2), R.id.msgBadge));

        activity.rootFragment.tabStrip.getChildAt(2).performClick();
        MsgFragment system = shownList(activity, 3, 2);
        assertEquals("平台公告", text(row(system, 0), R.id.msgSubTitle));
        assertEquals("系统升级通知", text(row(system, 0), R.id.msgContent));
        assertTrue(badge(row(system, 0)));
        assertFalse(badge(row(system, 1)));
    }

    @Test
    public void openingASubCategoryListsItsMessagesAndMarksThemRead() throws Exception {
        // The controller is kept so the centre can be paused and later resumed like a screen
        // covered by another.
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
        MsgFragment service = shownList(centre.get(), 1, 4);

        row(service, 0).performClick();
        Intent open = Launch.awaitStarted(centre.get());
        assertEquals(AppmsgInfoActivity.class.getName(), open.getComponent().getClassName());
        // Pausing and stopping the centre before the detail screen opens lets the later resume
        // trigger the list reload.
        centre.pause().stop();
        AppmsgInfoActivity info = Robolectric.buildActivity(AppmsgInfoActivity.class, open).setup().get();
        // The detail list loads three messages; child 0, the newest, is still marked unread when
        // first shown.
        Launch.waitFor("the messages", () -> info.adapter.getData().size() == 3);
        assertEquals("订单提醒", HeaderLayout.find(info.getWindow().getDecorView()).getToolbar().getTitle().toString());
        View newest = ((androidx.recyclerview.widget.RecyclerView) info.findViewById(R.id.msg_info_list)).getChildAt(0);
        assertEquals("订单待支付", text(newest, R.id.msg_info_title));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.msg_info_unread).getVisibility());
        assertTrue(text(newest, R.id.msg_info_content).startsWith("订单号：O202405030002\n产品：少儿重疾险"));
        // Item 2's inner content at index 3 must equal the server URL plus the order path exactly,
        // so the link is not merged into other text.
        assertTrue("the jump link is a line of its own", info.adapter.getData().get(2).getInnerContent().get(3).getValue()
                .equals(backend.server.url() + "/h5/order/O202405010001"));

        // Back in the message centre, the list reloads: the sub-category read has no badge, the others keep theirs.
        centre.start().resume();
        // Only resume reloads the list; row 0, now read, loses its badge, while row 2 keeps its
        // own.
        Launch.waitFor("the badge to go", () -> !badge(row(service, 0)));
        assertTrue(badge(row(service, 2)));
    }

    @Test
    public void markAllReadAsksFirstAndClearsOnlyTheShownCategory() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        MsgFragment service = shownList(activity, 1, 4);
        // The mark-all action is found by its text in the header.
        View markAll = Launch.withText(HeaderLayout.find(activity.getWindow().getDecorView()), "一键已读");

        markAll.performClick();
        Dialog ask = Launch.awaitDialog();
        assertEquals("确定一键已读服务提醒内的全部消息吗？", ((TextView) ask.findViewById(R.id.common_dialog_message)).getText().toString());
        // Cancelling closes the dialog and leaves the badges untouched.
        ask.findViewById(R.id.common_dialog_negative).performClick();
        assertFalse(ask.isShowing());
        assertTrue(badge(row(service, 0)));

        markAll.performClick();
        Launch.awaitDialog().findViewById(R.id.common_dialog_positive).performClick();
        // The success toast marks the end of the server call; badges are checked only after it.
        Launch.waitFor("the confirmation", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(badge(row(service, 0)));
        assertFalse(badge(row(service, 2)));

        activity.rootFragment.tabStrip.getChildAt(2).performClick();
        // Category 3 was not marked, so its first row still has a badge.
        assertTrue("other categories keep their unread messages", badge(row(shownList(activity, 3, 2), 0)));

        // A new activity reloads from the server, so the read marks must have been saved there,
        // not only in the old list.
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        MsgFragment reloaded = shownList(again, 1, 4);
        assertFalse(badge(row(reloaded, 0)));
        assertFalse(badge(row(reloaded, 2)));
    }
}
