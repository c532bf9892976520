/*
 * Runs the launch sequence. The splash screen first renews the saved login token, or asks the
 * server for a visitor session when there is no valid user. It then shows any cached splash image,
 * makes sure the privacy dialog has been accepted, loads config, fetches ad and upgrade data, and
 * after a delay shows a cached ad with a skip countdown before moving on. Each network callback
 * hands control to the next step, in the order onCreate, prepareSplashAd, startAfterPrivacyCheck,
 * fetchConfigAndDelay, showAd, then navigateTo. Ad timing, link, image path and host are shared
 * through CacheStore, and onDestroy releases the handlers and the countdown subscription.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briterel.aa.WtsApp;
import com.briterel.aa.data.ConfigUtils;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.RequestLife;
import com.briterel.aa.entry.SplashAdsBean;
import com.briterel.aa.entry.Upgrade;
import com.briterel.aa.entry.User2;
import com.briterel.aa.entry.VisitorBean;
import com.briterel.aa.http.RequestCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.ApiConfig;
import unnamed.BitmapUtils;
import unnamed.CacheStore;
import unnamed.DateFormatter;
import unnamed.DensityUtils;
import unnamed.ExitManager;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.ImageLoader;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LocaleResources;
import unnamed.StringRes;
import unnamed.WebDialogFragment;

public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Codes for navigateTo: 0 opens the guide screen, and 1 goes on to the main screen or the
     * login screen.
     */
    private static final int NAVIGATE_TO_GUIDE = 0;
    private static final int NAVIGATE_TO_HOME = 1;

    public View adContainer;

    public ImageView adImage;
    public TextView skipView;
    public Bitmap splashBitmap;

    public Bitmap adBitmap;
    public String adUrl;


    public Disposable countdownDisposable;
    public Handler mainHandler = new Handler();
    /**
     * Seconds shown by the countdown; startCountdown takes countdownSeconds + 1 ticks, so 3 gives
     * the values 3, 2, 1, 0 about one second apart.
     */
    public int countdownSeconds = 3;
    public String countdownFormat;

    public Handler delayHandler = new Handler();
    /**
     * Milliseconds fetchConfigAndDelay waits before showAd. It starts at 500 and is replaced by
     * the cached splash delay only when a cached splash image was decoded; that cached value
     * defaults to 0 when none is stored.
     */
    public long splashDelay = 500;

    /**
     * Posted on delayHandler by fetchConfigAndDelay and removed in onDestroy, so the ad step does
     * not run after the screen is gone.
     */
    public final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            showAd();
        }
    };

    /**
     * The step to the next screen, used when the countdown ends, on skip and ad clicks, and by
     * every fallback in showAd.
     */
    public final Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            navigateTo(NAVIGATE_TO_HOME);
        }
    };

    /**
     * Below API 19 the window is left as is. From API 21 the content is laid out under a
     * transparent status bar. On API 19 and 20 the older translucent-status flag is added to the
     * window attributes instead.
     */
    public static void setTransparentStatusBar(Activity activity) {
        // 透明状态栏
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /* 设置透明状态栏，这样才能让 ContentView 向上
             *（会标题栏一起掩盖），这样应用的整个界面就布局在状态栏之下。*/
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // itself, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= flagTranslucentStatus;
            window.setAttributes(attributes);
        }
    }

    /**
     * Runs on the UI thread after decodeSplashImage. When a bitmap was decoded, it swaps in the
     * cached delay and shows the image in the ad view; in either case the sequence goes on with
     * the privacy check.
     */
    private void showCachedAd() {
        if (splashBitmap != null) {
            splashDelay = CacheStore.getInstance().getLong(CacheStore.KEY_SPLASH_DELAY, 0L);
            adImage.setImageBitmap(splashBitmap);
        }
        startAfterPrivacyCheck();
    }

    /**
     * Called on a worker thread from prepareSplashAd so file decoding stays off the UI thread. A
     * failed decode leaves splashBitmap null, and the next step is always handed back to the UI
     * thread.
     */
    private void decodeSplashImage(String path) {
        try {
            BitmapFactory.Options options = computeDecodeOptions(path);
            splashBitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(this::showCachedAd);
    }

    /**
     * Without a valid user, asks the server for a visitor session. When the reply allows login, a
     * user with id "-1", type "0" and the returned token is saved in place of the stored data,
     * reusing the stored user object if there is one.
     */
    public final void requestVisitorLogin() {
        HttpRequester.getInstance().get(ApiConfig.a + "/app/visitor", null, new RequestCallback<VisitorBean>(new RequestLife(this)) {
            @Override
            public void onSuccess(VisitorBean visitor) {
                super.onSuccess(visitor);
                if (visitor.getIsAllowLogin().equals("1")) {
                    User2 user = UserManager.getInstance().getUser();
                    if (user == null) {
                        user = new User2();
                    }
                    user.setUserId("-1");
                    user.setToken(visitor.getToken());
                    user.setUserType("0");
                    UserManager.getInstance().clearUserData();
                    UserManager.getInstance().saveUser(user);
                }
                // Whether or not a visitor was allowed, the launch goes on; navigateTo later picks
                // the main or login screen by hasValidUser.
                prepareSplashAd();
            }

            @Override
            public void onFailure(int what, int errorCode, String errString, String msg) {
                super.onFailure(what, errorCode, errString, msg);
                // Without a visitor session the sequence still goes on, as after a failed token
                // refresh; navigateTo then opens the login screen.
                prepareSplashAd();
            }
        });
    }

        @Override
        public void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // When this flag is set, an existing task was brought to the front. The splash closes
            // at once instead of running the launch sequence again.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }

            setTransparentStatusBar(this);
            setContentView(LayoutIds.SPLASH_ACTIVITY);


            adContainer = findViewById(IdRes.ADS_CONTAINER);
            adImage = findViewById(IdRes.AD_IMAGE);
            skipView = findViewById(IdRes.SKIP_VIEW);


            // The skip label stays hidden until the countdown emits its first value. Its top
            // margin equals the status bar height, so it sits below the transparent status bar.
            skipView.setVisibility(View.GONE);
            FrameLayout.LayoutParams skipViewLayoutParams = (FrameLayout.LayoutParams) skipView.getLayoutParams();
            skipViewLayoutParams.topMargin = DensityUtils.getStatusBarHeight(this);
            skipView.setLayoutParams(skipViewLayoutParams);

            countdownFormat = getResources().getString(StringRes.COUNTDOWN_FORMAT);

            // Both branches call prepareSplashAd from their callbacks, so the rest of the launch
            // waits on this request.
            if (UserManager.getInstance().hasValidUser(this)) {
                refreshLoginToken();
            } else {
                requestVisitorLogin();
            }
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
                countdownDisposable = null;
            }
            if (delayHandler != null) {
                delayHandler.removeCallbacks(showAdRunnable);
                delayHandler = null;
            }
            if (mainHandler != null) {
                mainHandler.removeCallbacks(jumpRunnable);
                mainHandler = null;
            }
            BitmapUtils.recycle(splashBitmap);
            BitmapUtils.recycle(adBitmap);
        }

        public void onResume () {
            super.onResume();
        }


        /**
         * Back key presses are ignored for the whole splash sequence.
         */
        public void onBackPressed () {
            //禁止返回键
        }


        /**
         * Queries the start-screen ad module for this platform and screen size. It caches the
         * first result's start and end times, its link and its image download for showAd. The
         * upgrade request is sent right after, without waiting for this reply.
         */
        public final void requestSplashAds () {
            Map<String, String> params = new HashMap<>();
            params.put("moduleCode", "START_AD");
            params.put("platForm", "android");
            params.put("size", ConfigUtils.getScreenSize());
            HttpRequester.getInstance().putJson(ApiConfig.a + "/app/module/queryByModuleCode", params,
                    new RequestCallback<SplashAdsBean>() {
                        @Override
                        public void onSuccess(SplashAdsBean splashAdsBean) {
                            List<SplashAdsBean.DataBean> dataBeans = splashAdsBean.getData();
                            if (dataBeans != null && dataBeans.size() > 0) {
                                SplashAdsBean.DataBean dataBean = dataBeans.get(0);
                                String endTime = dataBean.getEndTime();
                                String startTime = dataBean.getStartTime();
                                // Both times are parsed with the same pattern into epoch
                                // milliseconds; showAd checks only the end time.
                                long endTimeMillis = DateFormatter.parseToMillis(endTime, "yyyy-MM-dd HH:mm:ss");
                                long startTimeMillis = DateFormatter.parseToMillis(startTime, "yyyy-MM-dd HH:mm:ss");
                                CacheStore.getInstance().putLong("AdsExpireStart", startTimeMillis);
                                CacheStore.getInstance().putLong("AdsExpireEnd", endTimeMillis);
                                String imgUrl = dataBean.getImg();
                                String action = dataBean.getUrl();
                                CacheStore.getInstance().putString("AdsAction", action);
                                // The key passed here is the same one showAd reads the image path
                                // from.
                                ImageLoader.downloadImage(SplashActivity.this, imgUrl, CacheStore.KEY_AD_IMAGE_PATH);
                            }
                        }
                    });

            fetchUpgradeInfo();
        }

        /**
         * Case 0 opens the guide screen and finishes. Case 1 goes full screen and opens the main
         * screen for a valid user or the login screen otherwise. Both cases copy the launch
         * intent's extras. With no valid user, finish is not called, so the splash stays under the
         * login screen.
         */
        public final void navigateTo ( int i){
            switch (i) {
                case NAVIGATE_TO_GUIDE:
                    Intent i1 = new Intent(SplashActivity.this, GuideActivity.class);
                    IntentDataHelper.getInstance().copyExtras(getIntent(), i1);
                    startActivity(i1);
                    delayHandler.removeCallbacks(jumpRunnable);
                    finish();
                    // Zero animations make the switch from the splash to the next screen instant.
                    overridePendingTransition(0, 0);
                    break;
                case NAVIGATE_TO_HOME:
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    Intent i2 = new Intent();
                    if (UserManager.getInstance().hasValidUser(this)) {
                        i2.setClass(SplashActivity.this, MainActivity.class);
                    } else {
                        i2.setClass(SplashActivity.this, LoginProxyActivity.class);
                    }
                    IntentDataHelper.getInstance().copyExtras(getIntent(), i2);
                    startActivity(i2);
                    if (UserManager.getInstance().hasValidUser(this)) {
                        finish();
                    }
                    overridePendingTransition(0, 0);
                    break;
            }
        }

        /**
         * A cached splash image is shown only to a valid user with a non-empty stored path.
         * Otherwise the sequence goes straight to the privacy check.
         */
        public final void prepareSplashAd () {
            String splashImagePath = CacheStore.getInstance().getString(CacheStore.KEY_SPLASH_PATH, "");
            if (UserManager.getInstance().hasValidUser(this)&&!TextUtils.isEmpty(splashImagePath)) {
                new Thread(() -> decodeSplashImage(splashImagePath)).start();
            } else {
                startAfterPrivacyCheck();
            }
        }

        /**
         * Runs after privacy consent: it loads config, starts the ad and upgrade requests, and
         * schedules showAd after splashDelay. That is 500 ms by default, or the cached value once
         * a splash image was shown.
         */
        public final void fetchConfigAndDelay() {
            ConfigUtils.loadAllConfig();
            requestSplashAds();
            delayHandler.postDelayed(showAdRunnable, splashDelay);
        }

        /**
         * Renews the stored user's token; on success the new token is saved with the user. Either
         * way prepareSplashAd follows, unless onDestroy has already set delayHandler to null.
         */
        public final void refreshLoginToken () {
            HttpRequester.getInstance().get(ApiConfig.a + "/app/user/refreshToken", new HashMap<>(), new RequestCallback<String>() {

                @Override
                public void onFailure(int httpStatus, int errorCode, String errorMessage, String data) {
                    super.onFailure(httpStatus, errorCode, errorMessage, data);
                    if (delayHandler == null) {
                        return;
                    }
                    prepareSplashAd();
                }

                @Override
                public void onSuccess(String token) {
                    User2 user = UserManager.getInstance().getUser();
                    user.setToken(token);
                    UserManager.getInstance().clearUserData();
                    UserManager.getInstance().saveUser(user);
                    if (delayHandler == null) {
                        return;
                    }
                    prepareSplashAd();
                }
            });
        }

        // 通过反射将接口域名替换为缓存中的域名
        public final void applyHostOverride() {
            // Nothing changes when the current base address already equals the cached host, or the
            // given default when no host is cached.
            if (Objects.equals(ApiConfig.a, CacheStore.getInstance().getString("HOST", "https://api.service.example"))) {
                return;
            }
            try {
                // The base address is a static field, so it is replaced through reflection. The
                // object passed to set is ignored for a static field, and any failure leaves the
                // old address in place.
                Field field = ApiConfig.class.getDeclaredField("a");
                field.setAccessible(true);
                field.set(ApiConfig.class, CacheStore.getInstance().getString("HOST", "https://api.service.example"));
            } catch (Exception ignored) {
            }
        }

        /**
         * Falls back to the next screen when the cached ad has expired, has no link, or its image
         * is missing or will not decode. Otherwise it shows the image, starts the countdown and
         * makes the skip label and ad container clickable.
         */
        public final void showAd () {
            long expiryTime = CacheStore.getInstance().getLong("AdsExpireEnd", 0L);
            // A missing end time reads as 0, which is always before now, so the jump is posted.
            // The cached start time is not checked here.
            if (expiryTime < System.currentTimeMillis()) {
                Log.e("SplashActivity", "ad was expired");
                mainHandler.post(jumpRunnable);
                return;
            }
            // showAd reads only what the cache holds at this moment. Values from requestSplashAds
            // in this launch are used only if they were stored before the delay ended.
            adUrl = CacheStore.getInstance().getString("AdsAction", "");
            if (TextUtils.isEmpty(adUrl)) {
                Log.e("SplashActivity", "url is empty");
                mainHandler.post(jumpRunnable);
                return;
            }
            String splashImagePath = CacheStore.getInstance().getString(CacheStore.KEY_AD_IMAGE_PATH, "");
            Log.e("SplashActivity", "start show ad  " + splashImagePath);
            try {
                // Uses the same screen-sized sampling as the splash image. An unreadable file
                // leaves adBitmap null and leads to the jump below.
                BitmapFactory.Options options = computeDecodeOptions(splashImagePath);
                adBitmap = BitmapFactory.decodeFile(splashImagePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(splashImagePath) || adBitmap == null) {
                mainHandler.post(jumpRunnable);
            } else {
                adImage.setImageBitmap(adBitmap);
                startCountdown();
                skipView.setOnClickListener(this);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor("#80000000"));
                // The 23 dp corner radius is converted to pixels for this screen's density.
                shape.setCornerRadius(DensityUtils.dp2px(this, 23.0f));
                adContainer.setBackground(shape);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.setOnClickListener(this);
            }
        }

        /**
         * Shows a consent dialog that cannot be cancelled. The exit button closes the app. Agree
         * stores the consent flag, tells the application, and resumes the launch with
         * fetchConfigAndDelay.
         */
        public final void showPrivacyDialog () {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = View.inflate(this, LayoutIds.PRIVACY_DIALOG, null);
            dialogView.findViewById(IdRes.EXIT_BUTTON).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExitManager.getInstance().exitApp();
                }
            });
            TextView pText = dialogView.findViewById(IdRes.PRIVACY_TEXT);

            // Each link in the agreement HTML is replaced by an AgreementLinkSpan over the same
            // range, so a tap runs its own onClick. The cast relies on Html.fromHtml returning a
            // SpannableStringBuilder.
            Spanned spanned = Html.fromHtml(getResources().getString(StringRes.AGREEMENT_HTML));
            URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
            SpannableStringBuilder stringBuilder = (SpannableStringBuilder) spanned;
            for (URLSpan span : spans) {
                AgreementLinkSpan wtsLinkSpan = new AgreementLinkSpan(span.getURL());
                stringBuilder.setSpan(wtsLinkSpan, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.removeSpan(span);
            }
            pText.setText(spanned);
            pText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight color hides the tap highlight on the links.
            pText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            builder.setCancelable(false);
            builder.setView(dialogView);
            AlertDialog dialog = builder.show();
            Window window = dialog.getWindow();
            View dialogAgree = dialogView.findViewById(IdRes.AGREE_BUTTON);
            dialogAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Saving true under this key makes startAfterPrivacyCheck skip the dialog on
                    // later launches.
                    CacheStore.getInstance().putBoolean("showPrivacyPolicyDialog", true);
                    WtsApp.getInstance().onPrivacyPolicyAgreed();
                    fetchConfigAndDelay();
                }
            });
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Dialog width is 60/75 of the screen width. For example, 1080 px gives 1080 * 60 / 75
            // = 864 px, with integer math dropping any fraction.
            layoutParams.width = (DensityUtils.getScreenWidth(this) * 60 / 75);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        /**
         * Disposes the countdown first so its onComplete cannot post a second jump. A skip tap
         * just moves on; an ad tap moves on and then opens the cached ad link if there is one.
         */
        public void onClick (View view){
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
                countdownDisposable = null;
            }
            if (view == skipView) {
                jumpRunnable.run();
            } else if (view == adContainer) {
                jumpRunnable.run();
                if (!TextUtils.isEmpty(adUrl)) {
                    IntentDataHelper.getInstance().openUrl(this, adUrl);
                }
            }
        }


        /**
         * With countdownSeconds 3, take(4) lets the interval emit 0 to 3, which map to 3, 2, 1, 0.
         * The label shows 3, 2 and 1, the 0 tick leaves the last text, and completion about three
         * seconds in posts the jump. Results are observed on the main thread because interval
         * ticks on a background scheduler.
         */
        public void startCountdown () {
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(countdownSeconds + 1)
                    .map(new Function<Long, Long>() {
                        @Override
                        public Long apply(Long aLong) throws Exception {
                            return countdownSeconds - aLong;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                        }
                    })
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            skipView.setVisibility(View.VISIBLE);
                            if (aLong != 0) {
                                skipView.setText(String.format(countdownFormat, aLong));
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            // Any jump already posted is removed first, so completion leads to a
                            // single navigation.
                            mainHandler.removeCallbacks(jumpRunnable);
                            mainHandler.post(jumpRunnable);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Kept so onClick and onDestroy can stop the countdown.
                            countdownDisposable = disposable;
                        }
                    });
        }

        @Override
        public Resources getResources () {
            return LocaleResources.wrap(super.getResources());
        }

        /**
         * Routes to the consent dialog until the stored flag is true, and straight to
         * fetchConfigAndDelay after that.
         */
        public final void startAfterPrivacyCheck () {
            boolean showPrivacy = CacheStore.getInstance().getBoolean("showPrivacyPolicyDialog", false);
            if (showPrivacy) {
                fetchConfigAndDelay();
            } else {
                showPrivacyDialog();
            }
        }

        /**
         * Fetches upgrade info. A returned domain becomes the cached host and is applied at once;
         * a service phone number is cached when present.
         */
        public final void fetchUpgradeInfo () {
            HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null,
                    new RequestCallback<Upgrade>(new RequestLife(this)) {
                        @Override
                        public void onSuccess(Upgrade upgrade) {
                            super.onSuccess(upgrade);
                            if (!TextUtils.isEmpty(upgrade.domain)) {
                                // One trailing slash is dropped, so joining the domain with paths
                                // such as "/app/visitor" gives a single slash.
                                if (upgrade.domain.endsWith("/")) {
                                    upgrade.domain = upgrade.domain.substring(0, upgrade.domain.length() - 1);
                                }
                                CacheStore.getInstance().putString("HOST", upgrade.domain);
                                applyHostOverride();
                            }
                            if (upgrade.appVersion != null && !TextUtils.isEmpty(upgrade.appVersion.serverTel)) {
                                CacheStore.getInstance().putString(CacheStore.KEY_SERVER_TEL, upgrade.appVersion.serverTel);
                            }
                        }
                    });
        }

        /**
         * First reads only the image bounds, then picks a sample size from BitmapUtils for the
         * screen width and height. It then turns bounds-only off so the same options decode the
         * pixels. RGB_565 uses two bytes per pixel instead of four.
         */
        public final BitmapFactory.Options computeDecodeOptions (String path){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int screenWidth = DensityUtils.getScreenWidth(this);
            int screenHeight = DensityUtils.getScreenHeight(this);
            int sampleSize = BitmapUtils.calculateInSampleSize(options, screenWidth, screenHeight);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            return options;
        }

        /**
         * Opens consent links in a WebDialogFragment. An href of "#1" maps to
         * ConfigUtils.redirectUrlType2 with the user agreement title, and "#2" maps to
         * redirectUrlType1 with the privacy policy title. Any other href is passed through with an
         * empty title. As an inner class it can use the activity's fragment manager.
         */
        public class AgreementLinkSpan extends URLSpan {
            public AgreementLinkSpan(String url) {
                super(url);
            }

            @Override
            public void onClick(View view) {
                String url = getURL();
                String title = "";
                if (TextUtils.equals(url, "#1")) {
                    url = ConfigUtils.redirectUrlType2;
                    title = "用户协议";
                } else if (TextUtils.equals(url, "#2")) {
                    url = ConfigUtils.redirectUrlType1;
                    title = "隐私政策";
                }

                DialogFragment dialogFragment = new WebDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("URL", url);
                bundle.putString("WEB_TITLE", title);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(), "webDialog");
            }

            /**
             * Links are drawn in a fixed color without the default underline.
             */
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF8B00"));
            }
        }
    }
