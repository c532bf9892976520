/*
 * Builds on LivePlayer2 with two overlays stacked above the texture: a cover holding the thumbnail
 * and a spinner, and an empty panel that callers fill with controls. onStateChanged hides the
 * cover once playing and runs a ticker that posts duration and position to the progress listener
 * every 500 ms while playing or buffering. Any other state stops the ticker and reports once. A
 * click on the view flips panelState, tells the state listener through onPanelSlide, then sets the
 * panel's visibility, delayed by the animation time when hiding.
 */
package com.briterel.aa.ui.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Locale;

/**
 * The video view of VideoPlayerActivity: the player with a cover (the thumbnail, and a spinner
 * while the video prepares) and a panel for the controls. A tap slides the panel out or back in;
 * while the video is prepared the progress is reported twice a second.
 */
public class VideoPlayer extends LivePlayer2 {
    public static final int PANEL_SHOWN = 0;
    public static final int PANEL_HIDDEN = 1;

    public interface OnProgressChangeListener {
        void onProgressChange(int duration, int progress);
    }

    /**
     * Milliseconds between progress reports while playing or buffering.
     */
    private static final int PROGRESS_INTERVAL = 500;
    private static final int PANEL_ANIMATION_TIME = 300;

    private final FrameLayout coverLayout;
    private final ImageView thumbView;
    private final FrameLayout panelLayout;
    private int panelState = PANEL_SHOWN;
    private OnProgressChangeListener progressListener;

    /**
     * Reposts itself only while playing or buffering, and onStateChanged removes it before posting
     * again, so at most one copy is pending.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            if (state == STATE_PLAYING || state == STATE_BUFFERING) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added in the order texture, cover, panel, so the panel draws on top.
        setBackgroundColor(Color.BLACK);
        coverLayout = new FrameLayout(context);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverLayout.addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ProgressBar loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        coverLayout.addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(coverLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panelLayout = new FrameLayout(context);
        addView(panelLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> togglePanel());
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressListener = listener;
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public ViewGroup getPanelLayout() {
        return panelLayout;
    }

    public int getPanelAnimationTime() {
        return PANEL_ANIMATION_TIME;
    }

    public int getPanelState() {
        return panelState;
    }

    /**
     * Slides the control panel out, or back in, and tells the listener first so it can animate.
     */
    public void togglePanel() {
        // PANEL_SHOWN becomes PANEL_HIDDEN and the other way round; the listener is told before
        // the visibility changes so it can animate.
        panelState = panelState == PANEL_SHOWN ? PANEL_HIDDEN : PANEL_SHOWN;
        if (stateListener != null) {
            stateListener.onPanelSlide(panelState);
        }
        // The captured state drops a stale hide: hiding at 0 ms schedules INVISIBLE for 300 ms,
        // and a show at 100 ms sets panelState back to SHOWN, so the earlier runnable does
        // nothing.
        final int shownState = panelState;
        postDelayed(() -> {
            if (panelState == shownState) {
                panelLayout.setVisibility(shownState == PANEL_SHOWN ? VISIBLE : INVISIBLE);
            }
        }, shownState == PANEL_SHOWN ? 0 : PANEL_ANIMATION_TIME);
    }

    /**
     * Time as the controls show it: "01:05", or "1:02:05" past an hour.
     */
    public String formatTime(int millis) {
        // Negative input counts as 0. 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes and 5
        // seconds and "1:02:05"; 65,000 ms gives "01:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Reports the position right away (after a seek), without waiting for the next tick.
     */
    public void refreshAfterSeek() {
        reportProgress();
    }

    private void reportProgress() {
        // Nothing is reported before preparation, so the listener never sees the 0 of 0 that the
        // getters return then.
        if (progressListener != null && prepared) {
            progressListener.onProgressChange(getDuration(), getCurrentPosition());
        }
    }

    @Override
    protected void onStateChanged(int newState) {
        // Removing first means a repeated PLAYING or BUFFERING does not queue a second ticker.
        removeCallbacks(progressTicker);
        if (newState == STATE_PLAYING) {
            coverLayout.setVisibility(GONE);
        }
        if (newState == STATE_PLAYING || newState == STATE_BUFFERING) {
            post(progressTicker);
        } else {
            // A pause or completion reports its final position once, since the ticker has stopped.
            reportProgress();
        }
    }

    @Override
    public void release() {
        removeCallbacks(progressTicker);
        // The cover comes back, so a following play shows the thumbnail again until playback
        // starts.
        coverLayout.setVisibility(VISIBLE);
        super.release();
    }
}
