/*
 * Robolectric tests of two pieces of start-up wiring in the app. The first restarts the
 * application and listens on ForegroundManager: the first screen set up gives one foreground
 * event, switching to a second screen gives none, and stopping the last screen gives one
 * background event. The second asks Glide's registry which loaders it holds for a GlideUrl and
 * expects UrlStreamLoader to come first.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.briterel.aa.services.ForegroundManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.UrlStreamLoader;

@RunWith(RobolectricTestRunner.class)
public class AppStartWiringTest {

    @Test
    public void theAppTracksForegroundAndBackgroundAcrossItsScreens() throws Exception {
        // One process, one start: the manager of an earlier test's app is dropped and this app starts again.
        ForegroundManager.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
        List<String> events = new ArrayList<>();
        ForegroundManager.getInstance().addListener(RuntimeEnvironment.getApplication(), new ForegroundManager.ForegroundListener() {
            @Override
            public void onForeground() {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("foreground"), events);
        // The first screen is only paused, not stopped, before the second is set up, as happens
        // during a switch between screens, so no background event may appear.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The wait lets any delayed work run before the list is compared, so a late background
        // event would show up in this assertion.
        Launch.settle(700);
        assertEquals("switching screens is not going to the background", List.of("foreground"), events);

        // With no other screen left showing, stopping this one is what must produce the single
        // background event.
        second.pause().stop();
        Launch.settle(700);
        assertEquals(List.of("foreground", "background"), events);
    }

    @Test
    public void imagesOfUrlsLoadThroughTheAppsLoader() {
        List<ModelLoader<GlideUrl, ?>> loaders = Glide.get(RuntimeEnvironment.getApplication()).getRegistry()
                .getModelLoaders(new GlideUrl("http://127.0.0.1:9/img/10x10/ff0000.png"));
        // Index 0 is the loader that Glide tries first for a GlideUrl; the address is only used to
        // look up loaders and is never fetched.
        assertTrue(loaders.get(0) instanceof UrlStreamLoader);
    }
}
