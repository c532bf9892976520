/*
 * Plays one video full-page, with a bottom control bar and a portrait/landscape full-screen
 * toggle. launch and launchWithOptions pass the url, thumb and title extras and can share the
 * caller's thumbnail as a "thumb" transition. onCreate finishes at once if the url is empty.
 * Otherwise it wires the VideoPlayer, inflates the control layout into the player's panel, sets up
 * the system bars and a screen wake lock, and starts playback. The player then drives the UI
 * through callbacks. onPlayerStateChanged maps integer states to the wake lock, the play/pause
 * icon, the seek bar and the thumbnail. onProgressChange feeds the seek bar and the time labels,
 * and a user seek goes back to the player through onProgressChanged. toggleFullScreen changes the
 * requested orientation and the isFullScreen flag. onConfigurationChanged then resizes the player,
 * and Back leaves full screen before leaving the page.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briterel.aa.WtsApp;
import com.briterel.aa.ui.widget.video.LivePlayer2;
import com.briterel.aa.ui.widget.video.VideoPlayer;

import java.util.List;
import java.util.Map;

import unnamed.ColorIds;
import unnamed.DensityUtils;
import unnamed.DrawableIds;
import unnamed.ImageLoader;
import unnamed.LayoutIds;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StatusBarHelper;
import unnamed.NetworkUtils;
import androidx.core.app.ActivityOptionsCompat;
import unnamed.ViewIds;
import unnamed.ViewUtils;

/**
 * 视频播放页面
 */
public class VideoPlayerActivity extends AppCompatActivity implements LivePlayer2.OnPlayerStateChangeListener,
        VideoPlayer.OnProgressChangeListener, SeekBar.OnSeekBarChangeListener
        , View.OnClickListener {

    public TextView currentTimeView;

    public TextView durationView;

    public SeekBar seekBar;

    public ImageView playPauseButton;

    public ImageView fullScreenButton;


    public View controlPanel;

    //视屏视图
    public VideoPlayer player;

    //屏幕常亮配置
    public PowerManager powerManager;
    /**
     * Created in onCreate with reference counting turned off, so one release frees it however many
     * times it was acquired; onPlayerStateChanged acquires and releases it.
     */
    public PowerManager.WakeLock wakeLock;

    //是否是全屏模式
    public boolean isFullScreen = false;


    //视屏的播放地址
    public String videoUrl;


    //页面的跳转动画，Thumb 图

    public ImageView thumbView;
    /**
     * Comes from the "thumb" extra and is loaded into thumbView in onCreate.
     */
    public String thumbUrl;


    //底部栏
    public View bottomBar;


    /**
     * Hides the system bars and removes the bottom padding that StatusBarHelper added for the
     * navigation bar, since that bar is hidden in landscape.
     */
    private void resetBottomPadding() {
        setFullScreenUi(false);
        bottomBar.setPadding(0, 0, 0, 0);
    }


    private void onBackClick(View v) {
        onBackPressed();
    }


    /**
     * 启动一个视频播放
     *
     * @param activity
     * @param videoUrl
     * @param thumbUrl
     * @param thumbImageView
     */

    public static void launch(Activity activity, String videoUrl
            , String thumbUrl, View thumbImageView) {
        // An empty title leaves the title view blank.
        launchWithOptions(activity, videoUrl, thumbUrl, thumbImageView, "");
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * @param activity
     * @param videoUrl
     * @param thumbUrl
     * @param thumbImageView
     * @param title
     */
    public static void launchWithOptions(Activity activity, String videoUrl
            , String thumbUrl, View thumbImageView, String title) {

        // These extra keys must match the ones onCreate reads.
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra("thumb", thumbUrl);
        intent.putExtra("articleTitle", title);

        // With no thumbnail view, the page starts with no window animation. With one, the
        // thumbnail becomes the shared element under the name "thumb", which onCreate also gives
        // to the player's thumbView so the two match.
        if (thumbImageView == null) {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, thumbImageView, "thumb");
            ViewUtils.setTransitionName(thumbImageView, "thumb");
            activity.startActivity(intent, options.toBundle());
        }


    }


    //进入全屏前控制面板的右边距
    public int rightMargin;

    /**
     * 切换全屏模式
     */
    public final void toggleFullScreen() {


        // Entering full screen acts only when the requested orientation is portrait; leaving acts
        // only when it is landscape or sensor landscape.
        if (!isFullScreen) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                // Below KitKat setFullScreenUi does nothing, so the status bar is hidden here
                // through the window flag instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                // Shifts the controls left by the navigation bar height so they do not sit under
                // it in landscape: with a margin of 16 and a bar of 126 px, the margin becomes
                // 142. When the height is 0, the layout params are left alone.
                int value = DensityUtils.getNavigationBarHeight(this);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) controlPanel.getLayoutParams();
                rightMargin = layoutParams.rightMargin;
                if (value > 0) {
                    layoutParams.rightMargin = rightMargin + value;
                    controlPanel.setLayoutParams(layoutParams);
                }
                fullScreenButton.setImageResource(DrawableIds.t_l_s);

                // Posted to run later on this thread's queue rather than inside this call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        resetBottomPadding();
                    }
                });


            }
        } else {

            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) controlPanel.getLayoutParams();

                layoutParams.rightMargin = rightMargin;
                controlPanel.setLayoutParams(layoutParams);

                fullScreenButton.setImageResource(DrawableIds.t_l_st);

                // Clears the full-screen flag and shows the bars again, then puts back the bottom
                // padding for the navigation bar.
                Window window = getWindow();
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setAttributes(attrs);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setFullScreenUi(true);
                StatusBarHelper.setNavigationBarPadding(this, bottomBar);


            }
        }

        isFullScreen = !isFullScreen;
    }


    /**
     * Called at the end of onCreate and from onClick when the player is in state 5 or 0.
     */
    public final void playVideo() {
        player.setVisibility(View.VISIBLE);
        player.play(videoUrl);
    }


    /**
     * 缩略图不可见时，用视频画面作为共享元素
     */
    public final void setupSharedElementCallback() {
        // Shared-element callbacks exist only from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);

                // While the thumbnail is visible, the framework's own mapping is kept; otherwise
                // "thumb" is remapped to the player's texture view so the transition uses the
                // video surface.
                if (thumbView.getVisibility() == View.VISIBLE) {

                } else {
                    sharedElements.clear();
                    sharedElements.put("thumb", player.getTextureView());
                }

            }
        });
    }

    /**
     * true shows the status bar under stable layout; false hides both bars in immersive mode.
     * Below KitKat it does nothing.
     */
    public final void setFullScreenUi(boolean isVertical) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isVertical) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                //To show state bar
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        //To hide state bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

            }
        }

    }


    /**
     * Posts the toast to the UI thread, so callers on any thread can use it.
     */
    public final void toastOnUiThread(final String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    public void onPanelSlide(int mCurPanelState) {
        // State 0 slides the panel in from 20% of its own height below to its place. Any other
        // value slides it from its place to 30% below. The player sets the duration in both cases.
        if (mCurPanelState == 0) {
            controlPanel.clearAnimation();
            Animation swapAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0);
            swapAnim.setDuration(player.getPanelAnimationTime());
            swapAnim.startNow();
            controlPanel.setAnimation(swapAnim);
            controlPanel.invalidate();
        } else {
            controlPanel.clearAnimation();
            Animation swapAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f);
            swapAnim.setDuration(player.getPanelAnimationTime());
            swapAnim.startNow();
            controlPanel.setAnimation(swapAnim);
            controlPanel.invalidate();
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {


        // The screen is kept on only in states 2 and 3; any other state releases the lock, and the
        // isHeld check skips a repeat acquire.
        if (playerState == 2 || playerState == 3) {

            if (wakeLock != null) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }


        // States 1, 2 and 3 get one icon, the same states in which onClick pauses; all others get
        // the other icon.
        if (playerState == 3
                || playerState == 2
                || playerState == 1) {
            playPauseButton.setImageResource(DrawableIds.t_l_s_s);
        } else {
            playPauseButton.setImageResource(DrawableIds.t_l_s_ds);
        }
        // Seeking is allowed only in states 2, 3 and 4.
        if (playerState == 3
                || playerState == 2
                || playerState == 4
        ) {
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
        }

        // State 1 shows the thumbnail, its parent and the parent's second child, if there is one.
        // States 2, 3 and 4 hide the thumbnail. Every other state shows the thumbnail and its
        // parent but hides that second child.
        if (playerState == 1) {
            ViewGroup viewGroup = ((ViewGroup) thumbView.getParent());
            thumbView.setVisibility(View.VISIBLE);
            viewGroup.setVisibility(View.VISIBLE);
            if (viewGroup.getChildAt(1) != null) {
                viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
            }
        } else if (playerState == 3 || playerState == 4 || playerState == 2) {
            if (thumbView.getVisibility() == View.GONE) {
                return;
            }
            thumbView.setVisibility(View.GONE);
        } else {
            ViewGroup viewGroup = (ViewGroup) thumbView.getParent();
            thumbView.setVisibility(View.VISIBLE);
            viewGroup.setVisibility(View.VISIBLE);
            if (viewGroup.getChildAt(1) != null) {
                viewGroup.getChildAt(1).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In full screen, Back only returns to portrait; a second Back leaves the page.
        if (isFullScreen) {
            toggleFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playPauseButton) {
            // Pausing needs no network; resuming in state 4 or restarting in states 5 and 0 first
            // checks that a network is available.
            if (player.getPlayserStatus() == 2 || player.getPlayserStatus() == 3 || player.getPlayserStatus() == 1) {
                player.pause();
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (player.getPlayserStatus() == 4) {
                        player.resume();
                    } else if (player.getPlayserStatus() == 5 || player.getPlayserStatus() == 0) {
                        playVideo();
                    }
                } else {
                    toastOnUiThread("当前没有可用的网络");
                }
            }
        } else if (v == fullScreenButton) {
            toggleFullScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewGroup.LayoutParams layoutParams;
        Window localWindow = getWindow();
        // In landscape the bars are hidden and the player is sized to the full screen in pixels,
        // so a 2340x1080 screen gives width 2340 and height 1080. In portrait the bars return, the
        // bottom bar gets padding again, and -1 (MATCH_PARENT) is used for both sides.
        int i = newConfig.orientation;
        if (i == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏状态栏处理

            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR)
                    .statusBarDarkFont(false)
                    .fitsSystemWindows(false)
                    .init();
            int[] screen = DensityUtils.getScreenSize(this);
            int width = screen[0];

            int height = screen[1];
            layoutParams = player.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            player.setLayoutParams(layoutParams);


        } else if (i == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏状态栏处理
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR)
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(false)
                    .navigationBarColor(ColorIds.black1)
                    .init();
            StatusBarHelper.setNavigationBarPadding(this, bottomBar);

            layoutParams = player.getLayoutParams();
            layoutParams.width = -1;
            layoutParams.height = -1;
            player.setLayoutParams(layoutParams);

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_video_player);

        videoUrl = getIntent().getStringExtra("url");
        thumbUrl = getIntent().getStringExtra("thumb");

        // A missing or empty url ends the page before player is assigned, which is why onDestroy
        // checks player for null.
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        player = (VideoPlayer) findViewById(ViewIds.video_player);
        player.setOnPlayerStateChangeListener(this);
        player.setOnProgressChangeListener(this);


        //底部布局
        View rooView = View.inflate(this, LayoutIds.view_bottom_layout, null);
        this.thumbView = player.getThumbView();
        thumbView.setVisibility(View.VISIBLE);
        // Gives the thumbnail the same "thumb" name the launcher used, so the incoming shared
        // element lands on it.
        ViewUtils.setTransitionName(thumbView, "thumb");
        //有动画的转场 必须要页面传递进来图片缩略图
        setupSharedElementCallback();

        ImageLoader.loadWithPlaceholder(this, thumbUrl, thumbView, 0);

        seekBar = (SeekBar) rooView.findViewById(ViewIds.seek);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays disabled until a state 2, 3 or 4 callback enables it.
        seekBar.setEnabled(false);
        currentTimeView = (TextView) rooView.findViewById(ViewIds.current_time);
        durationView = (TextView) rooView.findViewById(ViewIds.duration);

        fullScreenButton = (ImageView) rooView.findViewById(ViewIds.fullscreen);
        fullScreenButton.setOnClickListener(this);
        playPauseButton = (ImageView) rooView.findViewById(ViewIds.play_btn);
        playPauseButton.setOnClickListener(this);

        //底部的进度条面板、标题栏面板
        controlPanel = rooView.findViewById(ViewIds.controlPanel);
        player.getPanelLayout().addView(rooView);

        bottomBar = rooView.findViewById(ViewIds.bottom_bar);


        rooView.findViewById(ViewIds.back).setOnClickListener(this::onBackClick);

        TextView tv_title = (TextView) rooView.findViewById(ViewIds.tv_title);
        tv_title.setText(getIntent().getStringExtra("articleTitle"));

        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false)
                .navigationBarColor(ColorIds.black1)
                .init();
        StatusBarHelper.setNavigationBarPadding(this, bottomBar);

        //保持常亮的配置属性
        powerManager = (PowerManager) WtsApp.getContext().getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ":VideoPlayer player");
        wakeLock.setReferenceCounted(false);


        playVideo();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Frees the player only if onCreate got far enough to create it.
            player.release();
        }
    }

    @Override
    public void onProgressChange(int duration, int progress) {
        // The max is set to the duration so that seek bar units match the player's, and both
        // labels are formatted by the player.
        seekBar.setMax(duration);
        seekBar.setProgress(progress);
        currentTimeView.setText(player.formatTime(progress));
        durationView.setText(player.formatTime(duration));
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Only user drags seek. The setProgress calls in onProgressChange also land here with b
        // false, so they do not loop back into seekTo. The position is progress / max times the
        // duration: 50000 of 200000 gives 0.25 of getDuration().
        if (b) {
            float value = progress / (float) seekBar.getMax();
            int position = (int) (value * player.getDuration());
            player.seekTo(position);
            player.refreshAfterSeek();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("SeekBar", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i("SeekBar", "onStopTrackingTouch");

    }


    @Override
    public void onStop() {
        super.onStop();
        // Playback pauses whenever the page is no longer visible.
        player.pause();
    }

}
