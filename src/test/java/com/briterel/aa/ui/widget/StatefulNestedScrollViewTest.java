/*
 * Checks that the scroll view reports the start of a scroll as soon as content moves, but holds
 * back the end until the finger is lifted and an idle window has passed. Callbacks are appended to
 * a string, so the assertions also check their order. Content 5000 px tall inside a 500 px view
 * leaves room for the scroll of 200 px.
 */
package com.briterel.aa.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatefulNestedScrollViewTest {

    private static void sleepPastTheIdleWindow() {
        try {
            // Idling Robolectric's looper only advances its own clock, so a real sleep is what
            // lets wall-clock time pass the window.
            Thread.sleep(350); // the view reads the wall clock for its 300 ms window
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportsScrollStartAndEndAfterTheFingerIsLifted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatefulNestedScrollView view = new StatefulNestedScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setMinimumHeight(5000);
        view.addView(content);
        activity.setContentView(view, new android.view.ViewGroup.LayoutParams(100, 500));
        ShadowLooper.idleMainLooper();
        StringBuilder events = new StringBuilder();
        view.setOnScrollListener(new StatefulNestedScrollView.OnScrollListener() {
            @Override public void onScrollStart() { events.append("start;"); }
            @Override public void onScrollEnd() { events.append("end;"); }
        });

        view.scrollTo(0, 200);
        // Even after 500 ms of looper time, only the start is reported, because no up event has
        // arrived yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("the end waits for the finger", "start;", events.toString());

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (0, 0) with no earlier down event stands for the finger leaving the
        // screen.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        sleepPastTheIdleWindow();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("start;end;", events.toString());
    }
}
