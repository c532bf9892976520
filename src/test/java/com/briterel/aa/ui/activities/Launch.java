package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (40 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            settle(50);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for this much of its clock. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row view at an adapter position, scrolled into view once the list has laid it out. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first TextView under root showing exactly this text, or null. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
