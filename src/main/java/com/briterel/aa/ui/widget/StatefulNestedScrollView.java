/*
 * Turns raw scroll changes into start and end events for an OnScrollListener. The first scroll
 * after idle reports a start and begins polling with idleCheckTask; each later scroll refreshes
 * lastScrollTime. Touch dispatch clears waitingForIdle while a finger is down, so the end is
 * reported only after the finger is released and a quiet period has passed.
 */
package com.briterel.aa.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class StatefulNestedScrollView extends NestedScrollView {

    public OnScrollListener scrollListener;
    /**
     * Starts as true so scrolls made without any touch, such as programmatic ones, can still end.
     */
    public boolean waitingForIdle = true;
    public long idleDelayMillis = 100;
    /**
     * -1 means idle; any other value is the time of the latest scroll, in milliseconds.
     */
    public long lastScrollTime = -1;

    // Reports the end of a scroll once the finger is up and no scroll happened for 300 ms
    public Runnable idleCheckTask = new Runnable() {
        @Override
        public void run() {
            // A check fails while the last scroll is at most 300 ms old; with the last scroll at
            // 1000 ms and the finger up, the end comes from the first check made after 1300 ms.
            if (System.currentTimeMillis() - lastScrollTime > 300 && waitingForIdle) {
                // Resetting to -1 before notifying lets the next scroll report a fresh start.
                lastScrollTime = -1;
                notifyScrollEnd();
            } else {
                postDelayed(this, idleDelayMillis);
            }
        }
    };

    public StatefulNestedScrollView(Context context) {
        this(context, null);
    }

    public StatefulNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatefulNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only the first change after idle schedules the check, so one polling task runs
                // per scroll session.
                if (lastScrollTime == -1) {
                    notifyScrollStart();
                    postDelayed(idleCheckTask, idleDelayMillis);
                }
                lastScrollTime = System.currentTimeMillis();
            }
        });
    }

    public final void notifyScrollStart() {
        if (scrollListener != null) {
            scrollListener.onScrollStart();
        }
    }

    public final void notifyScrollEnd() {
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the screen holds off the end event even when the content has stopped
                // moving.
                waitingForIdle = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                waitingForIdle = true;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }
}
