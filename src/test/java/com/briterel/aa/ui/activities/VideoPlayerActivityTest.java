/*
 * A Robolectric test of VideoPlayerActivity. The player's media is a ShadowMediaPlayer entry
 * registered for VIDEO, so the URL only acts as a lookup key. The activity is started with the
 * intent that launchWithOptions sends from a plain host activity. The test then checks play/pause,
 * seeking, full screen and back handling in turn on the same activity.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.briterel.aa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String VIDEO = "http://127.0.0.1:9/video/lesson.mp4";

    @Test
    public void aVideoPlaysPausesSeeksAndGoesFullScreen() throws Exception {
        // Duration 120,000 ms with no preparation delay, so the player is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        Activity classroom = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerActivity.launchWithOptions(classroom, VIDEO, null, null, "第一课");
        Intent intent = shadowOf(classroom).getNextStartedActivity();
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The orientation the manifest declares, which the system applies on start.
        video.setRequestedOrientation(video.getPackageManager().getActivityInfo(video.getComponentName(), 0).screenOrientation);

        // Status 2 is the value the test waits on as playback; the pause click below changes it to
        // 4, and a second click changes it back to 2.
        Launch.waitFor("playback", () -> video.player.getPlayserStatus() == 2);
        assertEquals("第一课", video.<android.widget.TextView>findViewById(R.id.tv_title).getText().toString());
        assertEquals(R.drawable.t_l_s_s, shadowOf(video.playPauseButton.getDrawable()).getCreatedFromResId());
        assertTrue(video.seekBar.isEnabled());
        assertEquals(120_000, video.seekBar.getMax());
        // 120,000 ms is two minutes, shown as "02:00".
        assertEquals("02:00", video.durationView.getText().toString());

        video.playPauseButton.performClick();
        assertEquals(4, video.player.getPlayserStatus());
        assertEquals(R.drawable.t_l_s_ds, shadowOf(video.playPauseButton.getDrawable()).getCreatedFromResId());
        video.playPauseButton.performClick();
        assertEquals(2, video.player.getPlayserStatus());

        // The listener is called directly with fromUser true, as a drag would call it. The
        // position check then accepts 60,000 up to 60,999 ms because playback keeps running during
        // the settle.
        video.onProgressChanged(video.seekBar, 60_000, true);
        Launch.settle(600);
        assertTrue(video.player.getCurrentPosition() >= 60_000 && video.player.getCurrentPosition() < 61_000);
        // 60,000 ms is one minute, so "01:00".
        assertEquals("01:00", video.currentTimeView.getText().toString());

        video.fullScreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
        video.onBackPressed();
        // The first back press only returns to portrait; the second one finishes.
        assertEquals("back first leaves full screen", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertFalse(video.isFinishing());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }
}
