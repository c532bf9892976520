/*
 * Drives UserInfoDetailActivity against the in-process server. One test checks the account fields,
 * then feeds a new avatar through the picture selector's result and waits until the stored user
 * and the server hold the same icon. The other reaches a verified account's details from the Mine
 * tab, shows the electronic certificate dialog, saves its image to the gallery and uploads it.
 * Camera and storage permissions are granted before each screen starts, and server work is awaited
 * with Launch.waitFor.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.data.UserManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Job 9: the account details with the avatar picked, uploaded and saved, and the electronic certificate (save, upload). */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /**
     * Reads a TextView's text by id; the cast fails if that id belongs to another kind of view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private UserInfoDetailActivity open() throws Exception {
        // Granted before the screen starts, so Robolectric reports these permissions as held
        // whenever the screen checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Signs in user 1001 through LoginSupport before the screen is built, so the screen loads
        // that account.
        LoginSupport.signedIn(backend.server, "1001");
        UserInfoDetailActivity screen = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        // The education and address rows show the filled label only once the server's details have
        // arrived, so both are awaited before any assertion.
        Launch.waitFor("the server's details", () -> text(screen, R.id.education).equals("已填写")
                && text(screen, R.id.address).equals("已填写"));
        return screen;
    }

    @Test
    public void theDetailsShowTheAccountAndANewAvatarIsUploadedAndSaved() throws Exception {
        UserInfoDetailActivity screen = open();
        assertEquals("张明", text(screen, R.id.name));
        assertEquals("13800000001", text(screen, R.id.phone));
        assertEquals("一组", text(screen, R.id.team));
        assertEquals("S1001", text(screen, R.id.wkno));
        assertEquals("已绑定", text(screen, R.id.bank_card));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qualification_img).getVisibility());

        screen.findViewById(R.id.avatar_item).performClick();
        // The avatar row starts the picture selector for a result. The same intent is used below
        // to deliver that result back.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());
        File photo = new File(screen.getCacheDir(), "avatar.png");
        // Writes an 8x8 PNG into the cache directory so that the upload has a real file to send.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // Both the path and the compressed path point at the same file, so either one the screen
        // reads gives this image.
        media.setCompressPath(photo.getPath());
        // Delivers the picker's result as if that one image had been chosen, which sets off the
        // upload.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        // Waits until the stored user's icon has become a server file path, then requires the
        // server's record for 1001 to hold the same value.
        Launch.waitFor("the new icon", () -> UserManager.getInstance().getUser().getIcon().contains("/resmgr/file/"));
        String icon = UserManager.getInstance().getUser().getIcon();
        assertEquals(icon, backend.server.users.byId("1001").get("icon").getAsString());
    }

    @Test
    public void theElectronicCertificateIsSavedToTheGalleryAndUploaded() throws Exception {
        // A verified organisation account (agent05) reaches its details from the Mine tab's user row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginSupport.signedIn(backend.server, "1005");
        MainActivity main = Launch.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        HomeTests.mine(main).findViewById(R.id.user_info_layout).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        // Skips any other activities the Mine tab started until reaching the one for
        // UserInfoDetailActivity.
        while (!UserInfoDetailActivity.class.getName().equals(details.getComponent().getClassName())) {
            details = shadowOf(main).getNextStartedActivity();
        }
        UserInfoDetailActivity screen = Robolectric.buildActivity(UserInfoDetailActivity.class, details).setup().get();
        // The click is repeated on every poll until the latest dialog contains tvName, that is,
        // until the certificate dialog is showing.
        Launch.waitFor("the certificate", () -> {
            screen.findViewById(R.id.qualification_item).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvName) != null;
        });
        Dialog certificate = ShadowDialog.getLatestDialog();
        // Runs pending main-looper tasks so the dialog's fields are filled in before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("从业人员：王磊", ((TextView) certificate.findViewById(R.id.tvName)).getText().toString());
        assertEquals("执业证编号：02000132000080002019054321", ((TextView) certificate.findViewById(R.id.tvCertNo)).getText().toString());
        assertEquals("身份证后四位：5678", ((TextView) certificate.findViewById(R.id.tvCardNo)).getText().toString());

        // A permission result of another request (the avatar's) reaches the dialog before it asked for any.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        certificate.findViewById(R.id.btnSave).performClick();
        // Saving hands exactly one path to the media scanner, and the nonzero file size shows the
        // image was written.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.length() > 0);

        certificate.findViewById(R.id.btnUpload).performClick();
        // The upload counts as done when a new dialog, other than the certificate, is showing with
        // an ImageView as the first child of its content.
        Launch.waitFor("the uploaded certificate", () -> ShadowDialog.getLatestDialog() != certificate
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
    }
}
