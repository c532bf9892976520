/*
 * Checks the feedback screen reached from the settings row. Each test signs in user 1001 on a
 * fresh StubServerRule server and opens the screen through open(), which waits for the four type
 * options. Submissions go to the server, and MessageApi reads back what it stored. The tests cover
 * the chosen type and the trimmed text reaching the server, the local refusals of blank or emoji
 * text, a single toast when the session has expired, and backward deletion of an emoji code in
 * EmojiEditView.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.widget.EmojiEditView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.MessageApi;
import stubserver.Sessions;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /** The feedback screen opened from its row in the Mine tab's settings, once its types have loaded. */
    private static FeedbackActivity open() throws InterruptedException {
        // The settings screen is built on its own, without the main screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_feedback).performClick();
        // Robolectric records the started intent but does not launch it, so the next line builds
        // the feedback screen from that intent.
        Intent intent = Launch.awaitStarted(settings);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The type options load from the server, so the screen is only returned once all four
        // views exist.
        Launch.waitFor("the feedback types", () -> screen.typeViews.size() == 4);
        return screen;
    }

    @Test
    public void feedbackIsSentWithTheChosenType() throws Exception {
        MsgTests.signIn(backend, "1001");
        FeedbackActivity screen = open();
        assertEquals(View.VISIBLE, screen.typeHeader.getVisibility());
        assertEquals("产品咨询", screen.typeViews.get(2).getText().toString());
        assertEquals(View.VISIBLE, screen.typeViews.get(3).getVisibility());
        // The first type starts selected.
        assertTrue(screen.typeViews.get(0).isSelected());

        screen.typeViews.get(2).performClick();
        // Only one type stays selected: picking index 2 deselects index 0.
        assertFalse(screen.typeViews.get(0).isSelected());
        screen.contentInput.setText("  希望增加保单到期提醒  ");
        screen.findViewById(R.id.submit).performClick();

        Launch.waitFor("the confirmation", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        List<JsonObject> stored = MessageApi.of(backend.server).feedback();
        assertEquals(1, stored.size());
        // Here the third view (index 2) is stored as type "3".
        assertEquals("3", stored.get(0).get("type").getAsString());
        assertEquals("希望增加保单到期提醒", stored.get(0).get("content").getAsString());
        // The userId comes from the signed-in session, not from the screen.
        assertEquals("1001", stored.get(0).get("userId").getAsString());
    }

    @Test
    public void blankTextAndEmojiAreRefusedAndAFailureIsToldOnce() throws Exception {
        Sessions.Session session = MsgTests.signIn(backend, "1001");
        FeedbackActivity screen = open();
        View submit = screen.findViewById(R.id.submit);

        // Whitespace-only text counts as blank.
        screen.contentInput.setText("   ");
        submit.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The escaped surrogate pair forms one emoji character, which is refused before any
        // request.
        screen.contentInput.setText("服务很好\uD83D\uDC4D");
        submit.performClick();
        assertEquals("不支持发送表情", ShadowToast.getTextOfLatestToast());

        // The server expires the token, so the next submission passes the local checks and fails
        // on the server.
        backend.server.sessions.expire(session.token);
        // Bracketed text is not taken as an emoji, so this text is sent.
        screen.contentInput.setText("服务很好[点赞]");
        submit.performClick();
        Launch.waitFor("the failure", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The extra 500 ms of looper time lets a second toast for the same failure appear before
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Three toasts in all: blank, emoji and the expiry, each shown once.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(MessageApi.of(backend.server).feedback().isEmpty());
    }

    @Test
    public void deletingAnEmojiCodeKeepsTheTextAfterTheCursor() throws Exception {
        MsgTests.signIn(backend, "1001");
        EmojiEditView input = (EmojiEditView) open().contentInput;

        // With the cursor at 1, right after "x", the character before the cursor is not an emoji
        // code, so only "x" is deleted.
        input.setText("x/:smile");
        input.setSelection(1);
        input.deleteEmojiBackward();
        assertEquals("/:smile", input.getText().toString());

        // "好/:smile!" has 9 characters. Offset 8 falls just after "/:smile", so the whole code
        // goes and the "!" after the cursor stays: "好!".
        input.setText("好/:smile!");
        input.setSelection(8);
        input.deleteEmojiBackward();
        assertEquals("好!", input.getText().toString());
    }
}
