/*
 * Runs the account screens reached from the settings and from the account details against the
 * in-process server, each to its end. The flows are a phone change with an SMS code, the real name
 * and certificate number, an unverified agent's identity confirmation with a nickname edit, and an
 * order benefit that expands. fromSettings taps a settings row and returns the intent it started,
 * which the test uses to build the next screen. account reads the server's record for a user, so
 * most changes are checked in both UserManager's stored user and the server.
 */
package com.briterel.aa.ui.activities;

import static com.briterel.aa.ui.activities.LoginSupport.sms;
import static com.briterel.aa.ui.activities.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.OrderDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Job 10: the account screens reached from the settings and the account details, each ending in its result. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    private Intent fromSettings(int row) throws Exception {
        // Builds a fresh SettingActivity on each call. Tapping the row starts a screen, and
        // Launch.awaitStarted returns its intent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(row).performClick();
        return Launch.awaitStarted(settings);
    }

    private String account(String userId, String field) {
        // Reads one field of the server's record for the user as a string.
        return backend.server.users.byId(userId).get(field).getAsString();
    }

    @Test
    public void changingThePhoneNumberNeedsTheCodeSentToTheNewNumber() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        Intent intent = fromSettings(R.id.setting_phone);
        // The settings row passes type 1; 0 is only the fallback for a missing extra.
        assertEquals(1, intent.getIntExtra("type", 0));
        ChangePhoneActivity screen = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();

        // The first number is expected to be refused with a toast. Only the second number gets an
        // SMS code on the server.
        type(screen.findViewById(R.id.et_phone), "13800000002");
        screen.findViewById(R.id.btn_send_changePhoneActivity).performClick();
        Launch.waitFor("the refusal", () -> "该手机号已被注册".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        type(screen.findViewById(R.id.et_phone), "13900000099");
        screen.findViewById(R.id.btn_send_changePhoneActivity).performClick();
        Launch.waitFor("the SMS", () -> backend.server.sentCodes.containsKey("SMS code for 13900000099"));
        // Enters the code that the server recorded for the new number.
        type(screen.findViewById(R.id.et_code), sms(backend.server, "13900000099"));
        screen.findViewById(R.id.change_phone_submit).performClick();

        // The screen finishing marks success. After that, both the stored user and the server
        // record must hold the new number.
        Launch.waitFor("the screen to close", screen::isFinishing);
        assertEquals("13900000099", UserManager.getInstance().getUser().getMobile());
        assertEquals("13900000099", account("1001", "mobile"));
    }

    @Test
    public void theRealNameFormAndTheCertificateNumberAreSaved() throws Exception {
        LoginSupport.signedIn(backend.server, "1002");
        UserRealNameActivity realName = Robolectric.buildActivity(UserRealNameActivity.class,
                fromSettings(R.id.setting_real_name)).setup().get();
        // Before any ID number is stored, the screen shows the input form.
        assertEquals(View.VISIBLE, realName.findViewById(R.id.ll_edt_layout).getVisibility());
        type(realName.findViewById(R.id.et_name), "李华");
        type(realName.findViewById(R.id.et_id_card), "110101199001011234");
        realName.findViewById(R.id.real_name_submit).performClick();
        Launch.waitFor("the form to close", realName::isFinishing);
        assertEquals("110101199001011234", account("1002", "idNo"));
        // The server keeps the full ID number, while the stored user gets a masked copy that keeps
        // the first four and last four characters.
        assertEquals("1101**********1234", UserManager.getInstance().getUser().getIdNo());
        // A second real-name screen, opened now that an ID number is stored, shows the card layout
        // with the masked number instead of the form.
        UserRealNameActivity card = Robolectric.buildActivity(UserRealNameActivity.class).setup().get();
        assertEquals(View.VISIBLE, card.findViewById(R.id.cl_layout).getVisibility());
        assertEquals("1101**********1234", ((TextView) card.findViewById(R.id.tv_card)).getText().toString());

        UserCertificateNoActivity certificate = Robolectric.buildActivity(UserCertificateNoActivity.class,
                fromSettings(R.id.setting_certificate_no)).setup().get();
        // The certificate screen only has to close after submitting; no stored value is checked
        // for it.
        type(certificate.findViewById(R.id.et_num), "0200013100008000201801ABCD");
        certificate.findViewById(R.id.certificate_no_submit).performClick();
        Launch.waitFor("the screen to close", certificate::isFinishing);
    }

    @Test
    public void anUnverifiedAgentConfirmsTheIdentityAndTheNicknameIsEdited() throws Exception {
        LoginSupport.signedIn(backend.server, "1003");
        UserInfoDetailActivity details = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        // User 1003 is unverified, so the qualification row shows the unverified label and its tap
        // starts CertificationActivity.
        assertEquals("未认证", ((TextView) details.findViewById(R.id.qualification)).getText().toString());
        details.findViewById(R.id.qualification_item).performClick();
        Intent certification = Launch.awaitStarted(details);
        assertEquals(CertificationActivity.class.getName(), certification.getComponent().getClassName());

        CertificationActivity confirm = Robolectric.buildActivity(CertificationActivity.class, certification).setup().get();
        // The identity dialog arrives with the real name filled in, and the test supplies the ID
        // number.
        Launch.waitFor("the identity dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_idNo) != null);
        Dialog identity = ShadowDialog.getLatestDialog();
        assertEquals("陈静", ((TextView) identity.findViewById(R.id.txt_realName)).getText().toString());
        type(identity.findViewById(R.id.txt_idNo), "310101199202023456");
        identity.findViewById(R.id.tv_commit).performClick();
        Launch.waitFor("the confirmation to close", confirm::isFinishing);
        // After confirming, the qualification flag is 2 both in the stored user and on the server.
        assertEquals("2", UserManager.getInstance().getUser().getQualificationFlag());
        assertEquals("2", account("1003", "qualificationFlag"));

        details.findViewById(R.id.name_item).performClick();
        Dialog nickName = ShadowDialog.getLatestDialog();
        // The nickname dialog holds an EditText as the first child of its content. The positive
        // button submits it.
        type((android.widget.EditText) ((android.view.ViewGroup) nickName.findViewById(R.id.common_dialog_content)).getChildAt(0), "静静");
        nickName.findViewById(R.id.common_dialog_positive).performClick();
        Launch.waitFor("the new nickname", () -> "静静".equals(UserManager.getInstance().getUser().getNickName()));
        assertEquals("静静", ((TextView) details.findViewById(R.id.name)).getText().toString());
        assertEquals("静静", account("1003", "nickName"));
    }

    @Test
    public void theBenefitsOfAnOrderExpandOnATap() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        // Builds one benefit and passes it under the data extra, so the screen's content comes
        // from the intent.
        OrderDetails.Interest interest = new OrderDetails.Interest();
        interest.rightName = "意外身故";
        interest.rightValue = "50万";
        interest.describe = "因意外身故按保额赔付";
        ArrayList<OrderDetails.Interest> interests = new ArrayList<>();
        interests.add(interest);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterestActivity.class).putParcelableArrayListExtra("data", interests);
        InterestActivity screen = Robolectric.buildActivity(InterestActivity.class, intent).setup().get();

        TextView describe = screen.findViewById(R.id.interest_describe);
        assertEquals("意外身故", ((TextView) screen.findViewById(R.id.interest_name)).getText().toString());
        assertEquals(View.GONE, describe.getVisibility());
        ((View) screen.findViewById(R.id.expand_arrow).getParent()).performClick();
        assertEquals(View.VISIBLE, describe.getVisibility());
        assertEquals("因意外身故按保额赔付", describe.getText().toString());
    }
}
