/*
 * Robolectric tests of two flows on the main screen. In the update test, the app's reported
 * version is lowered to 0.9.0. The test waits for the UpdateDialog fragment tagged "CheckUpdate"
 * and checks that the update is forced. It then taps "now" and follows the download until an
 * install intent starts. In the push test, a JSON message with a 2000 ms delay is posted to
 * PushMessageService, and the test checks that the dialog appears only after that delay. openMain
 * signs in agent 1001 and sets the consent flag before the main screen starts.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aliyun.ams.emas.push.AgooMessageIntentService;
import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.push.PushMessageService;
import com.briterel.aa.util.update.UpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndPushTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    private MainActivity openMain() throws InterruptedException {
        WebTests.setUp(backend, "1001");
        // This is the same flag the splash stores after consent, set here before MainActivity
        // starts.
        CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
        return Launch.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void anOlderInstallIsOfferedTheNewVersionAndDownloadsItForTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package info is changed in place, so the app reads 0.9.0 as its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        MainActivity main = openMain();

        Launch.waitFor("the update dialog", () -> main.getSupportFragmentManager().findFragmentByTag("CheckUpdate") != null);
        UpdateDialog dialog = (UpdateDialog) main.getSupportFragmentManager().findFragmentByTag("CheckUpdate");
        Launch.settle(10);
        View view = dialog.requireView();
        assertEquals("发现新版本 1.0.0", ((TextView) view.findViewById(R.id.update_title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) view.findViewById(R.id.update_description)).getText().toString());
        // The later button must be gone and the dialog must not be cancelable, so the user cannot
        // dismiss the offer.
        assertEquals("below the lowest version the update cannot be put off", View.GONE, dialog.laterButton.getVisibility());
        assertFalse(dialog.isCancelable());

        dialog.nowButton.performClick();
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        Intent[] install = new Intent[1];
        // Each poll removes one started intent, so intents that are not ACTION_VIEW are skipped.
        // The one-element array lets the lambda keep the matching intent.
        Launch.waitFor("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals(UpdateDialog.APK_TYPE, install[0].getType());
        assertEquals(100, dialog.progressBar.progress);
        File apk = new File(app.getCacheDir(), "update/update-1.0.0.apk");
        // A delta of 200 around 262,344 bytes accepts any file from 262,144 to 262,544 bytes.
        assertEquals(256 * 1024 + 200, apk.length(), 200);
    }

    @Test
    public void aPushDeliveredToTheServiceShowsItsDialogOnTheMainScreen() throws Exception {
        openMain();
        PushMessageService service = Robolectric.setupService(PushMessageService.class);

        Intent push = new Intent()
                .putExtra(AgooMessageIntentService.EXTRA_TITLE, "通知")
                .putExtra(AgooMessageIntentService.EXTRA_BODY,
                        "{\"messageId\":\"m1\",\"title\":\"系统维护\",\"content\":\"今晚22点维护\",\"delayed\":2000}");
        service.post(push);
        Launch.settle(100);
        // At 100 ms the message's 2000 ms delay has not yet passed, so no dialog may be showing.
        assertTrue("shown after its delay", pushDialog() == null);

        // After a further 2000 ms, 2100 ms have passed in total, which is beyond the delay, so the
        // dialog must now be up.
        Launch.settle(2000);
        Dialog dialog = pushDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(textsOf(dialog.getWindow().getDecorView()).contains("今晚22点维护"));
    }

    /**
     * Matches on the title in the JSON body, not on EXTRA_TITLE, and returns the first shown
     * dialog whose views contain it, or null.
     */
    private static Dialog pushDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (textsOf(dialog.getWindow().getDecorView()).contains("系统维护")) return dialog;
        }
        return null;
    }

    /**
     * Depth-first, appending each TextView's text followed by a newline. A search string without a
     * newline therefore cannot match across two views.
     */
    private static String textsOf(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(textsOf(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
