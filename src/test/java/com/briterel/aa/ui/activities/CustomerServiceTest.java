package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.IntentDataHelper;

/** The customer-service links of the app (as a tool-grid entry opens them through the URL router). */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private static Intent route(String url) {
        // A throwaway activity used only as the context for openUrl, which must report that it
        // handled the link.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(IntentDataHelper.getInstance().openUrl(from, url));
        // The system picks the activity whose intent filter takes the link.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If no intent filter matched the link, resolveActivity gives no result and the test fails
        // at this point. The chosen class is then set on the intent so that buildActivity can
        // construct it.
        ActivityInfo target = from.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(target.packageName, target.name);
    }

    @Test
    public void theKefuLinkOpensTheChatThroughQiyu() {
        Intent intent = route("fqzl://kefu");
        assertEquals(KeFuActivity.class.getName(), intent.getComponent().getClassName());

        // setup runs the full lifecycle; the Unicorn stub records the title and source of the last
        // consultation that was opened.
        KeFuActivity kefu = Robolectric.buildActivity(KeFuActivity.class, intent).setup().get();
        assertEquals("客服咨询", Unicorn.getLastConsultTitle());
        assertEquals("support.example", Unicorn.getLastConsultSource().sourceUri);
        assertTrue(kefu.isFinishing());
    }

    @Test
    public void theKefuManagerLinkOpensTheServicePageInTheWebContainer() {
        Intent intent = route("fqzl://kefuManager");
        assertEquals(ContactServiceRouterProxyActivity.class.getName(), intent.getComponent().getClassName());

        // create() alone is enough: the proxy starts WebActivity and finishes during onCreate.
        ContactServiceRouterProxyActivity proxy = Robolectric.buildActivity(ContactServiceRouterProxyActivity.class, intent).create().get();
        Intent web = shadowOf(proxy).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.service.example/apps/kefu", web.getStringExtra("url"));
        assertTrue(proxy.isFinishing());
    }
}
