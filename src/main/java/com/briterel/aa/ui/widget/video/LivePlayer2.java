/*
 * Plays a URL with a MediaPlayer that draws onto a TextureView filling this layout, and folds the
 * player's callbacks into one state value. play builds a new player and prepares it in the
 * background. The prepared callback starts playback, the info callbacks switch between playing and
 * buffering, and completion or an error ends in STATE_COMPLETED. The Surface follows the
 * TextureView's texture and not the player, so whichever of the two exists second attaches them.
 * Every change goes through setState, which calls the onStateChanged hook for subclasses before
 * the listener.
 */
package com.briterel.aa.ui.widget.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Plays a video from a URL with a MediaPlayer onto a TextureView, and reports its state:
 * STATE_IDLE (0), STATE_PREPARING (1), STATE_PLAYING (2), STATE_BUFFERING (3), STATE_PAUSED (4),
 * STATE_COMPLETED (5, also after an error). VideoPlayer adds the cover and the control panel.
 */
public class LivePlayer2 extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    /**
     * LivePlayer2 itself only calls onPlayerStateChanged; onPanelSlide is fired by subclasses such
     * as VideoPlayer.
     */
    public interface OnPlayerStateChangeListener {
        void onPlayerStateChanged(int state);

        /**
         * The control panel starts to slide in (0) or out (1).
         */
        void onPanelSlide(int panelState);
    }

    protected final TextureView textureView;
    protected MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's current texture and is null while no texture is available, so play
     * can start a player with no output and onSurfaceTextureAvailable attaches it later.
     */
    protected Surface surface;
    /**
     * True from the prepared callback until the next error or release; seek, pause, resume and the
     * time getters check it because MediaPlayer only accepts those calls once prepared.
     */
    protected boolean prepared;
    protected int state = STATE_IDLE;
    protected OnPlayerStateChangeListener stateListener;

    public LivePlayer2(Context context) {
        this(context, null);
    }

    public LivePlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.stateListener = listener;
    }

    public View getTextureView() {
        return textureView;
    }

    /**
     * Returns one of the STATE_ constants, STATE_IDLE before the first play.
     */
    public int getPlayserStatus() {
        return state;
    }

    /**
     * Starts url from the beginning; it plays as soon as it is prepared.
     */
    public void play(String url) {
        // Releasing first keeps at most one MediaPlayer alive and resets prepared before the new
        // player reports anything.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            setState(STATE_PLAYING);
        });
        // BUFFERING_END only changes the state while it is still BUFFERING, so a pause made during
        // buffering stays PAUSED; otherwise isPlaying picks PLAYING or PAUSED.
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == STATE_BUFFERING) {
                setState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
            }
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener; the state is COMPLETED either way.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            setState(STATE_COMPLETED);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            // No surface yet means the video plays without output until onSurfaceTextureAvailable
            // attaches one.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // Set before prepareAsync, so listeners always see PREPARING before the PLAYING from
            // the prepared callback.
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_COMPLETED);
        }
    }

    public void pause() {
        // Only a prepared player that is playing or buffering is paused; in every other state
        // except PREPARING the call does nothing.
        if (mediaPlayer != null && prepared && (state == STATE_PLAYING || state == STATE_BUFFERING)) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_PREPARING) {
            // not started yet: drop the start it would make once prepared
            releasePlayer();
            // From IDLE, resume does nothing, so only a new play starts the video again.
            setState(STATE_IDLE);
        }
    }

    public void resume() {
        // Resumes only from PAUSED, which leaves IDLE, PREPARING and COMPLETED unchanged.
        if (mediaPlayer != null && prepared && state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    /**
     * Position in milliseconds; ignored before the player is prepared.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getDuration() {
        // Both getters return 0 until prepared, so progress reads 0 of 0 rather than calling into
        // an unprepared player.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        setState(STATE_IDLE);
    }

    /**
     * Leaves the surface alone, so the next play can draw onto the existing texture.
     */
    protected void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    protected void setState(int newState) {
        // Repeated values are dropped, so a second BUFFERING_START while already buffering
        // notifies nobody.
        if (state == newState) {
            return;
        }
        state = newState;
        onStateChanged(newState);
        if (stateListener != null) {
            stateListener.onPlayerStateChanged(newState);
        }
    }

    protected void onStateChanged(int newState) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // If play ran before the texture existed, the waiting player is attached here.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached first so it stops drawing to the surface released below;
        // returning true lets the TextureView release its SurfaceTexture itself.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
