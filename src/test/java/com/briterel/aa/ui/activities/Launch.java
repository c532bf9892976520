package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from its launcher under Robolectric the way a user meets it: lets the main looper
 * (and its clock) run while the answers of the stand-in backend come back, and follows the
 * activities the app starts.
 */
final class Launch {

    private Launch() {
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static ActivityController<SplashActivity> startSplash() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** The dialog on screen, once one shows. */
    static Dialog awaitDialog() throws InterruptedException {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity the given one starts, once it starts one. */
    static Intent awaitStarted(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    /** Opens the main screen the launch screen hands on to, and lets its tabs come up. */
    static MainActivity openMain(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the bottom tabs", () -> main.rootFragment != null && main.rootFragment.tabStrip != null
                && main.rootFragment.tabStrip.getChildCount() > 0 && main.rootFragment.showingPosition >= 0);
        return main;
    }
}
