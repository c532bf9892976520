/*
 * Covers two screens, with user 1002 signed in by signIn before each test: the share-card settings
 * of ShareHelperSettingsActivity, and PosterCenterActivity opened from an app link. openSettings
 * builds the settings activity and waits until its settings field is loaded. The first test edits
 * the name and title, goes through the permission dialog, the granted request and the picker's
 * result to upload a QR code, saves, then reopens the screen to read the saved values back. The
 * second test opens the poster center on a chosen poster, copies its copywriting to the clipboard
 * and reads the two card files given to the action dialog.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ui.activities.poster.PosterCenterActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.IntentDataHelper;

/** The share-card settings and the poster center, as agent02. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardAndPosterTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    @Before
    public void signIn() {
        LoginSupport.signedIn(backend.server, "1002");
    }

    private static ShareHelperSettingsActivity openSettings() throws Exception {
        ShareHelperSettingsActivity settings = Robolectric.buildActivity(ShareHelperSettingsActivity.class).setup().get();
        // settings stays null until the card data has loaded; the inputs are read only after that.
        Launch.waitFor("the card settings", () -> settings.settings != null);
        return settings;
    }

    @Test
    public void editTheCardUploadAQrCodeAfterTheFirstGrantAndSave() throws Exception {
        ShareHelperSettingsActivity settings = openSettings();
        // The inputs start out with the name and mobile number the stub server holds for this
        // user.
        assertEquals("李华", settings.getBinding().carteNameInput.getText().toString());
        assertEquals("13800000002", settings.getBinding().carteMobileInput.getText().toString());
        settings.getBinding().carteNameInput.setText("李华华");

        settings.getBinding().titleLayout.performClick();
        // The title picker is the latest dialog Robolectric recorded; choosing presetTwo and
        // confirming puts the same title in both the settings row and the card preview.
        Dialog title = ShadowDialog.getLatestDialog();
        ((TextView) title.findViewById(R.id.presetTwo)).performClick();
        title.findViewById(R.id.confirmButton).performClick();
        assertEquals("保险规划师", settings.getBinding().titleText.getText().toString());
        assertEquals("保险规划师", settings.getBinding().cardTitleText.getText().toString());

        // First time: the QR button asks for camera and storage, the system grants them.
        settings.getBinding().qrPermissionButton.performClick();
        // android.R.id.button1 is the positive button of the platform alert dialog, which accepts
        // the explanation before the system permission request.
        Launch.awaitDialog().findViewById(android.R.id.button1).performClick();
        Launch.waitFor("the system's question", () -> shadowOf(settings).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertNotNull(asked);
        // Robolectric does not answer a permission request, so the test grants the permissions in
        // the shadow application and calls onRequestPermissionsResult itself, with
        // PERMISSION_GRANTED for each permission and the same request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // After the grant, the picker must have been started for a result, as
        // PictureSelectorActivity with request code 189.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertNotNull("the picker opens after the grant", picker);
        assertEquals(PictureSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(189, picker.requestCode);

        // A short byte array is written to qr.png in the cache directory, so the picked
        // LocalMedia's compress path names a file that exists.
        File picked = new File(settings.getCacheDir(), "qr.png");
        Files.write(picked.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setCompressPath(picked.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // receiveResult hands the picker's result to the activity as RESULT_OK, with the media
        // list under extra_result_media.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", result));
        // The QR code counts as uploaded once qrCode starts with the stub server's /resmgr/file/
        // prefix; it is kept to compare after reopening.
        Launch.waitFor("the uploaded QR code", () -> settings.settings.qrCode != null
                && settings.settings.qrCode.startsWith(backend.server.url() + "/resmgr/file/"));
        String qr = settings.settings.qrCode;
        // qrTypeTwoButton picks the second QR type, which reads back as qrCodeType 2.
        settings.getBinding().qrTypeTwoButton.performClick();

        settings.getBinding().submitButton.performClick();
        // Submitting finishes the activity after the save, and a second settings activity then
        // reloads the saved card from the stub server.
        Launch.waitFor("the save", settings::isFinishing);

        ShareHelperSettingsActivity again = openSettings();
        assertEquals("李华华", again.getBinding().carteNameInput.getText().toString());
        assertEquals("保险规划师", again.getBinding().titleText.getText().toString());
        assertEquals(qr, again.settings.qrCode);
        assertEquals(2, again.settings.qrCodeType);
        // With a QR code already set, the action text offers to change it.
        assertEquals("变更二维码", again.getBinding().qrActionText.getText().toString());
    }

    @Test
    public void posterCenterCopiesCopywritingAndMakesBothCards() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // buildIntent turns the poster link, with its type, id and list url, into an Intent, and
        // the package manager must resolve it to PosterCenterActivity.
        Intent intent = IntentDataHelper.getInstance().buildIntent(app, "fqzl://poster?type=2&id=t3&url=/app/material/poster/list");
        assertEquals(PosterCenterActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        PosterCenterActivity posters = Robolectric.buildActivity(PosterCenterActivity.class, intent).setup().get();
        Launch.waitFor("the posters", () -> posters.adapter.getData().size() == 3);
        // Of the 3 posters loaded, the pager opens on index 2, the one whose id the link asked
        // for.
        assertEquals("opens on the poster asked for", 2, posters.getBinding().viewPager.getCurrentItem());

        posters.getBinding().copyButton.performClick();
        // common_dialog_positive confirms the copy dialog, after which the clipboard's first item
        // holds the copywriting.
        Launch.awaitDialog().findViewById(R.id.common_dialog_positive).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("百万医疗，住院不愁。", cm.getPrimaryClip().getItemAt(0).getText().toString());

        posters.getBinding().actionOneButton.performClick();
        // The condition needs both the actionDialog object and its inner dialog showing.
        Launch.waitFor("the action dialog", () -> posters.actionDialog != null && posters.actionDialog.dialog.isShowing());
        // Both cards are files whose paths the dialog's entity holds; their UTF-8 text must carry
        // the user's name and mobile number and the product code P003.
        String userCard = new String(Files.readAllBytes(new File(posters.actionDialog.entity.getUserCard()).toPath()), StandardCharsets.UTF_8);
        String productCard = new String(Files.readAllBytes(new File(posters.actionDialog.entity.getProductCard()).toPath()), StandardCharsets.UTF_8);
        assertTrue("the user's card", userCard.contains("user:李华 13800000002"));
        assertTrue("the product's card", productCard.contains("product:P003"));
        // which is 1 after the first action button.
        assertEquals(1, posters.actionDialog.which);
    }
}
