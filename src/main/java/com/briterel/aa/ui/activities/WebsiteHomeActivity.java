/*
 * Hosts the website home fragment and a settings panel that opens over it. The header's share and
 * settings buttons are wired only once two things have both happened, in either order: the
 * fragment reports website info through onHeaderUpdated, and an EventBus MainTypeReady event
 * arrives with ready true. Opening settings shrinks the home fragment's view to 0.8 scale, slides
 * the title bar in from above and shows the settings fragment; back reverses all three. The home
 * view's scaleX being exactly 1 serves as the settings-closed state, and settingsAnimator lets
 * back presses be ignored while a scale animation runs.
 */
package com.briterel.aa.ui.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briterel.aa.entry.MainTypeReady;
import com.briterel.aa.entry.Share;
import com.briterel.aa.entry.WebsiteInfo;
import com.briterel.aa.entry.WebsitePreview;
import com.briterel.aa.ui.BaseActivity;
import com.briterel.aa.ui.fragments.website.WebsiteHomeFragment;
import com.briterel.aa.ui.fragments.website.WebsiteSettingsFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;

import androidx.core.app.ActivityOptionsCompat;
import org.greenrobot.eventbus.EventBus;
import unnamed.IdRes;
import unnamed.LayoutIds;
import org.greenrobot.eventbus.Subscribe;

public class WebsiteHomeActivity extends BaseActivity implements WebsiteHomeFragment.HeaderListener {

    /**
     * Holds only the most recent scale animation; interceptsBack checks it to ignore back presses
     * mid-animation.
     */
    public AnimatorSet settingsAnimator;

    /**
     * initFragments either finds this by tag "website" or creates it, so it is always a
     * WebsiteHomeFragment, and the other methods cast it as one.
     */
    public Fragment homeFragment;
    public Fragment settingsFragment;

    public View headerView;
    public View shareButton;
    public View settingsButton;

    /**
     * The first ready event sets this, and nothing resets it. Together with websiteInfo it decides
     * whether the header can be bound.
     */
    public AtomicBoolean mainTypeReady = new AtomicBoolean(false);
    /**
     * Last info the fragment reported, possibly null; it is kept so that a later ready event can
     * bind it.
     */
    public WebsiteInfo websiteInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_website_home);
        EventBus.getDefault().register(this);
        initFragments();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so it runs in step with onHeaderUpdated. Only the first event
     * with ready true has an effect, and if info has already arrived, the header is bound at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isMainTypeReady(MainTypeReady ready) {
        if (!mainTypeReady.get() && ready.isReady()) {
            mainTypeReady.set(true);
            if (websiteInfo != null) {
                bindWebsiteInfo(websiteInfo);
            }
        }
    }

    /**
     * After recreation the fragment manager may already hold a fragment tagged "website". It is
     * reused if it is a WebsiteHomeFragment; otherwise it is removed and replaced by a new
     * fragment that takes the intent extras as its arguments. The listener is set in both cases,
     * so a reused instance also reports to this activity instance.
     */
    public final void initFragments() {
        FrameLayout contentContainer = findViewById(IdRes.container);

        initSimpleHeader("编辑微店");

        FragmentManager fragmentManager = getSupportFragmentManager();
        homeFragment = fragmentManager.findFragmentByTag("website");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!(homeFragment instanceof WebsiteHomeFragment)) {
            if (homeFragment != null) {
                transaction.remove(homeFragment);
            }
            homeFragment = new WebsiteHomeFragment();
            homeFragment.setArguments(getIntent().getExtras());
        }

        if (!homeFragment.isAdded()) {
            transaction.add(contentContainer.getId(), homeFragment, "website");
        }
        ((WebsiteHomeFragment) homeFragment).setListener(this);

        transaction.show(homeFragment);
        // Allowing state loss lets the transaction run even after the activity state has been
        // saved, at the cost of it not being restored.
        transaction.commitAllowingStateLoss();

        // The buttons are looked up once here and must exist, since bindWebsiteInfo sets listeners
        // on them without null checks.
        headerView = findViewById(IdRes.website_header);
        shareButton = headerView.findViewById(IdRes.share);
        settingsButton = headerView.findViewById(IdRes.settings);
    }

    @Override
    public void onHeaderUpdated(WebsiteInfo info) {
        websiteInfo = info;
        if (mainTypeReady.get()) {
            bindWebsiteInfo(info);
        }
    }

    /**
     * Null info means loading failed: the header is hidden but keeps its space (INVISIBLE, not
     * GONE), and the title shows a failure message. Each non-null call replaces both click
     * listeners, so sharing always uses the latest info.
     */
    public final void bindWebsiteInfo(WebsiteInfo info) {
        if (info != null) {
            headerView.setVisibility(View.VISIBLE);

            shareButton.setOnClickListener(view -> shareWebsite(info, view));
            settingsButton.setOnClickListener(this::showSettings);

        } else {
            headerView.setVisibility(View.INVISIBLE);

            setHeaderTitle("加载失败");
        }
    }

    /**
     * Opens ShareActivity for a webpage built from the site's name, share description, index URL
     * and share icon. Passing 0 for both animation resources starts it with no transition.
     */
    private void shareWebsite(WebsiteInfo info, View button) {
        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        intent.putExtra("target", ShareActivity.TARGET_WEBPAGE);
        intent.putExtra("apiPermissionCode", "APP_MICROSTORE_SHARE");
        intent.putExtra("share_data",
                new Share.Webpage(
                        info.websiteName,
                        info.wechatShareDescribe,
                        info.indexUrl,
                        info.wechatShareIcon
                ));

        startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), 0, 0).toBundle());
    }

    /**
     * Opens settings only when the fragment is editable and its view is at full scale, so a tap
     * while settings is open or still animating does nothing. The fragment's state stays locked
     * while settings is shown.
     */
    private void showSettings(View button) {
        if (!((WebsiteHomeFragment) homeFragment).getEditable()) {
            return;
        }

        View homeContentView = homeFragment.requireView();
        if (homeContentView.getScaleX() != 1f) {
            return;
        }
        ((WebsiteHomeFragment) homeFragment).setStateLocked(true);

        animateScale(homeContentView, 0.8f);

        LinearLayout headerView = getHeaderHelper().getTitleLayout();
        // Moves the title bar from one height above its place down into place, so it slides in.
        animateTranslationY(headerView, -headerView.getHeight(), 0);

        showSettingsFragment();
    }

    /**
     * Returns true when the back press is consumed. During a running scale animation the press is
     * simply swallowed; with settings open, the scale, lock, title bar and fragment are all
     * reversed.
     */
    @Override
    public boolean interceptsBack() {
        if (settingsAnimator != null && settingsAnimator.isRunning()) {
            return true;
        }
        // With settings closed the back press is not consumed: the header back closes the screen.
        if (homeFragment.requireView().getScaleX() == 1f) {
            return false;
        }

        animateScale(homeFragment.requireView(), 1f);
        ((WebsiteHomeFragment) homeFragment).setStateLocked(false);

        LinearLayout headerView = getHeaderHelper().getTitleLayout();
        // Mirrors the opening slide, from its place to one height above.
        animateTranslationY(headerView, 0, -headerView.getHeight());

        hideSettingsFragment();

        // Closing settings consumes the back press.
        return true;
    }

    /**
     * Animates both axes together over 400 ms, starting from the view's current scale, so a
     * reversal continues from wherever the view is. Each call replaces settingsAnimator, which is
     * what interceptsBack watches.
     */
    public final void animateScale(View view, float scale) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), scale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), scale);

        settingsAnimator = new AnimatorSet();
        settingsAnimator.play(animatorX).with(animatorY);
        settingsAnimator.setDuration(400);
        settingsAnimator.start();
    }

    /**
     * Unlike animateScale, this animator is not stored, so the back-press checks ignore it.
     */
    public final void animateTranslationY(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    @Override
    public void onBackPressed() {
        // At full scale, back behaves normally. Otherwise it goes to interceptsBack, which either
        // closes settings or, during an animation, ignores the press.
        View homeContentView = homeFragment.requireView();
        if (homeContentView.getScaleX() == 1f) {
            super.onBackPressed();
        } else {
            interceptsBack();
        }
    }

    /**
     * Uses the same reuse-by-tag logic as initFragments, with tag "settings". Arguments are built
     * only for a new fragment: a preview snapshot from the home fragment plus the parent layout
     * id. A reused fragment therefore keeps the arguments it was created with.
     */
    public final void showSettingsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        settingsFragment = fragmentManager.findFragmentByTag("settings");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!(settingsFragment instanceof WebsiteSettingsFragment)) {
            if (settingsFragment != null) {
                transaction.remove(settingsFragment);
            }
            settingsFragment = new WebsiteSettingsFragment();

            Bundle args = new Bundle();
            args.putParcelable("preview", getPreview());
            args.putInt("ParentId", IdRes.parent_layout);
            settingsFragment.setArguments(args);
        }

        if (!settingsFragment.isAdded()) {
            transaction.add(IdRes.settings_container, settingsFragment, "settings");
        }
        transaction.show(settingsFragment);
        transaction.commitAllowingStateLoss();
    }

    public final void hideSettingsFragment() {
        // Returns when settings was never shown. Otherwise the fragment is hidden, not removed, so
        // showSettingsFragment finds the same one by tag and shows it again.
        if (settingsFragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().hide(settingsFragment).commit();
    }

    public final WebsitePreview getPreview() {
        // Depends on initFragments having run, since it casts homeFragment.
        return ((WebsiteHomeFragment) homeFragment).attachSelectPosition();
    }
}
