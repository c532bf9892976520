/*
 * Drives the delete-account flow across its screens. DeleteAccountActivity is agreed to and
 * submitted, and it starts DeleteAccountCheckActivity. That screen verifies the user by an SMS
 * code (after a captcha) or by password, then starts DeleteAccountSubmitActivity, whose confirm
 * button calls the stub backend. Each screen is built from the intent the one before it started,
 * captured with Launch.awaitStarted. On success the local user becomes visitor "-1" and
 * MainActivity is started with loginOut set. Deletion on the server is checked through users.byId.
 */
package com.briterel.aa.ui.activities;

import static com.briterel.aa.ui.activities.LoginSupport.captcha;
import static com.briterel.aa.ui.activities.LoginSupport.sms;
import static com.briterel.aa.ui.activities.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: deleting the account across its three screens, by SMS code or by password, and the 409 answer. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    private Intent agreeAndGoOn() throws Exception {
        DeleteAccountActivity apply = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        // The agreement must be ticked before submit leads on to the check screen.
        apply.findViewById(R.id.iv_agree).performClick();
        apply.findViewById(R.id.btn_submit).performClick();
        Intent check = Launch.awaitStarted(apply);
        assertEquals(DeleteAccountCheckActivity.class.getName(), check.getComponent().getClassName());
        return check;
    }

    private void deleteAndSeeTheVisitor(Intent submitIntent) throws Exception {
        DeleteAccountSubmitActivity submit = Robolectric.buildActivity(DeleteAccountSubmitActivity.class, submitIntent).setup().get();
        submit.findViewById(R.id.btn_confirm_delete).performClick();
        // Waits until the dialog is showing and its positive button is actually shown, not merely
        // present in the layout.
        Launch.waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        Intent next = Launch.awaitStarted(submit);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // loginOut is set on the intent for MainActivity, and the locally saved user is now
        // visitor "-1".
        assertTrue(next.getBooleanExtra("loginOut", false));
        assertEquals("-1", UserManager.getInstance().getUser().getUserId());
    }

    @Test
    public void deletingByAnSmsCodeRemovesTheAccount() throws Exception {
        User2 user = LoginSupport.signedIn(backend.server, "1001");
        Intent checkIntent = agreeAndGoOn();
        DeleteAccountCheckActivity check = Robolectric.buildActivity(DeleteAccountCheckActivity.class, checkIntent).setup().get();

        // Asking for a code first opens a captcha dialog; LoginSupport reads the expected captcha
        // from the stub server for the user's session token.
        check.findViewById(R.id.tv_send_code).performClick();
        Launch.waitFor("the captcha dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.captcha_dialog_input) != null);
        Dialog captchaDialog = ShadowDialog.getLatestDialog();
        type(captchaDialog.findViewById(R.id.captcha_dialog_input), captcha(backend.server, user.getToken()));
        captchaDialog.findViewById(R.id.common_dialog_positive).performClick();
        // The stub records sent codes under "SMS code for <phone>"; once the code is recorded, sms
        // reads it back for 13800000001.
        Launch.waitFor("the SMS", () -> backend.server.sentCodes.containsKey("SMS code for 13800000001"));
        type(check.findViewById(R.id.et_verify_input), sms(backend.server, "13800000001"));
        check.findViewById(R.id.btn_submit).performClick();
        Intent submit = Launch.awaitStarted(check);
        assertEquals(DeleteAccountSubmitActivity.class.getName(), submit.getComponent().getClassName());

        deleteAndSeeTheVisitor(submit);
        // The account is gone on the server side as well.
        assertNull(backend.server.users.byId("1001"));
    }

    @Test
    public void deletingByPasswordAsksAgainWhenTheCheckHasLapsed() throws Exception {
        User2 user = LoginSupport.signedIn(backend.server, "1002");
        ActivityController<DeleteAccountCheckActivity> controller =
                Robolectric.buildActivity(DeleteAccountCheckActivity.class, agreeAndGoOn()).setup();
        DeleteAccountCheckActivity check = controller.get();
        // Switching to password starts the check screen again with type 2; newIntent delivers that
        // intent to the same activity, so check remains the screen in use.
        check.findViewById(R.id.tv_switch_type).performClick();
        Intent byPassword = Launch.awaitStarted(check);
        assertEquals(2, byPassword.getIntExtra("type", 0));
        controller.newIntent(byPassword);

        type(check.findViewById(R.id.et_verify_input), "Wrong123");
        check.findViewById(R.id.btn_submit).performClick();
        // A wrong password produces the 密码错误 toast and no new screen; the right one then starts
        // the submit screen.
        Launch.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(check.findViewById(R.id.et_verify_input), "Bb123456");
        check.findViewById(R.id.btn_submit).performClick();
        Intent submitIntent = Launch.awaitStarted(check);

        // Removing deleteCheckedAt from the session makes the server refuse the confirm. The
        // submit screen then starts the check again with type 2 kept and finishes, while the
        // account still exists.
        backend.server.sessions.require(user.getToken()).values.remove("deleteCheckedAt"); // the check has lapsed
        DeleteAccountSubmitActivity submit = Robolectric.buildActivity(DeleteAccountSubmitActivity.class, submitIntent).setup().get();
        submit.findViewById(R.id.btn_confirm_delete).performClick();
        Intent again = Launch.awaitStarted(submit);
        assertEquals(DeleteAccountCheckActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("type", 0));
        assertTrue(submit.isFinishing());
        assertNotNull(backend.server.users.byId("1002"));

        // After checking the password again on the new check screen, the deletion goes through.
        DeleteAccountCheckActivity recheck = Robolectric.buildActivity(DeleteAccountCheckActivity.class, again).setup().get();
        type(recheck.findViewById(R.id.et_verify_input), "Bb123456");
        recheck.findViewById(R.id.btn_submit).performClick();
        deleteAndSeeTheVisitor(Launch.awaitStarted(recheck));
        assertNull(backend.server.users.byId("1002"));
    }
}
