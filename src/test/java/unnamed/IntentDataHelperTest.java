/*
 * Checks the routing of the IntentDataHelper singleton. openUrl starts WebActivity for a web link
 * and copies the link's query parameters into extras; it returns false and starts nothing for an
 * empty link or an unknown scheme. parseDeepLink reads the host and query of an app-scheme intent,
 * and resolveIntent maps a launch intent carrying "url" to WebActivity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.briterel.aa.ui.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentDataHelperTest {

    @Test
    public void webLinksOpenTheWebPageAndAppLinksAreReadAsDeepLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntentDataHelper router = IntentDataHelper.getInstance();

        assertTrue(router.openUrl(activity, "https://h5.app.example/apps/kefu?force=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://h5.app.example/apps/kefu?force=1", started.getStringExtra("url"));
        // The query parameter force=1 arrives both inside the full url and as its own "force"
        // extra.
        assertEquals("1", started.getStringExtra("force"));

        assertFalse(router.openUrl(activity, ""));
        assertFalse("no screen takes an unknown scheme", router.openUrl(activity, "nosuchapp://x"));
        // getNextStartedActivity consumes what it returns; the first intent was already taken, so
        // null here shows the two failed calls started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        DeepLink link = router.parseDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("fqzl://order?tab=2")));
        assertEquals("order", link.getHost());
        assertEquals("2", link.getExtras().getString("tab"));
        // An https link is not a deep link and gives null.
        assertNull(router.parseDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://h5.app.example/a"))));

        Intent launch = new Intent().putExtra("url", "https://h5.app.example/apps/order/index");
        assertEquals(WebActivity.class.getName(), router.resolveIntent(launch).getComponent().getClassName());
        // A launch intent without a "url" extra resolves to nothing.
        assertNull(router.resolveIntent(new Intent()));
    }
}
