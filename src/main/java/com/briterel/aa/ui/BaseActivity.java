/*
 * Base activity that gives subclasses header setup, toasts, soft keyboard helpers, status bar
 * styling, optional EventBus registration and cleanup of an Rx CompositeDisposable. Every header
 * initialiser wires in clickListener, whose back click finishes the activity unless interceptsBack
 * returns true. Status bar styling and bus registration happen in onContentChanged, so they apply
 * once content is set. The bus is unregistered in onDestroy, under the same usesEventBus check.
 * Intents delivered later are kept: onNewIntent stores the newest, and onActivityReenter stores
 * one result intent that popPendingIntent hands out once.
 */
package com.briterel.aa.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briterel.aa.ui.widget.HeaderLayout;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import unnamed.LocaleResources;
import unnamed.ThemeAttrs;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * One shared back listener passed to every header initialiser below.
     */
    public final View.OnClickListener clickListener = this::onHeaderBack;

    public HeaderLayout.HeaderHelper headerHelper;

    private void onHeaderBack(View view) {
        // Subclasses override interceptsBack to handle back themselves; returning true stops the
        // finish.
        if (!interceptsBack()) {
            finish();
        }
    }

    /**
     * Holds at most one entry because onActivityReenter clears the array before each put; 3 is
     * only the initial capacity.
     */
    public final SparseArray<Intent> pendingIntents;
    public Intent lastIntent;

    /**
     * Not created here; subclasses create it, and onDestroy clears it and sets it to null.
     */
    public CompositeDisposable disposables;

    public BaseActivity() {
        pendingIntents = new SparseArray<>(3);
    }

    /**
     * Created on first use and reused for every later header call on this activity.
     */
    public final HeaderLayout.HeaderHelper getHeaderHelper() {
        if (headerHelper == null) {
            headerHelper = HeaderLayout.HeaderHelper.create(this);
        }
        return headerHelper;
    }

    public final Intent getLastIntent() {
        return lastIntent;
    }

    /**
     * Returns the only stored intent and empties the array, so a second call returns null. If the
     * stored intent was null, null is returned but the entry is still cleared.
     */
    public Intent popPendingIntent() {
        if (pendingIntents.size() == 0) {
            return null;
        }
        Intent intent = pendingIntents.get(pendingIntents.keyAt(0));
        pendingIntents.clear();
        return intent;
    }

    public void hideSoftInputFromFocus() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing unless the input method is active and the focused view is attached to a
        // window.
        if (inputMethodManager.isActive() && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The header initialisers differ only in what fills the action area: icon ids, views, texts,
     * or nothing in initSimpleHeader. All of them look in the decor view.
     */
    public void initHeader(String title, int[] actions, HeaderLayout.OnActionClickListener callback) {
        View decor = getWindow().getDecorView();
        getHeaderHelper().initWithIcons(decor, clickListener, title, null, true, actions, callback);
    }

    public void initHeaderWithViews(String title, View[] actionViews, HeaderLayout.OnActionClickListener callback) {
        View decor = getWindow().getDecorView();
        getHeaderHelper().initWithViews(decor, clickListener, title, null, true, actionViews, callback);
    }

    public void initHeaderWithTexts(String title, String[] actionTexts, HeaderLayout.OnActionClickListener callback) {
        View decor = getWindow().getDecorView();
        getHeaderHelper().initWithTexts(decor, clickListener, title, null, true, actionTexts, callback);
    }

    public void initSimpleHeader(String title) {
        View decor = getWindow().getDecorView();
        getHeaderHelper().init(decor, clickListener, title, null, true);
    }

    public void setHeaderTitle(String title) {
        View decor = getWindow().getDecorView();
        getHeaderHelper().setTitle(decor, title, true);
    }

    /**
     * runOnUiThread lets this be called from any thread; the toast is centred on screen.
     */
    public void showToast(CharSequence content) {
        runOnUiThread(() -> {
            Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /**
     * Resolves the theme's colour attribute, following references to the final value. If the theme
     * lacks the attribute, data stays 0 and that becomes the status bar colour in
     * onContentChanged.
     */
    public final int getThemeColor() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(ThemeAttrs.themeColor, typedValue, true);
        return typedValue.data;
    }

    @Override
    public Resources getResources() {
        // Every lookup, including those the framework makes through this activity, receives the
        // wrapped Resources.
        return LocaleResources.wrap(super.getResources());
    }

    public boolean interceptsBack() {
        return false;
    }

    public void hideSoftInput(View rootLayout) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && (rootLayout != null) && (rootLayout.getWindowToken() != null)) {
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInput(View editView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && (editView != null) && (editView.getWindowToken() != null)) {
            imm.showSoftInput(editView, 2);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Clearing first keeps a single pending intent, keyed by the result code.
        pendingIntents.clear();
        pendingIntents.put(resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after every setContentView, so decoration is reapplied each time:
        // a status bar in the theme colour, its icons dark or light to suit that colour, and the
        // content kept below it. The isRegistered check keeps the bus from being registered twice.
        ImmersionBar.with(this)
                .statusBarColorInt(getThemeColor())
                .autoStatusBarDarkModeEnable(true)
                .fitsSystemWindows(true)
                .init();
        if (usesEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes every subscription still held, so no stream delivers results to a
        // destroyed activity.
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }
        if (usesEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * Override to return true to register with EventBus once content is set. It must return
     * the same value at destroy so the activity is unregistered.
     */
    public boolean usesEventBus() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is not updated here, so getIntent keeps the launch intent and getLastIntent
        // returns the newest one.
        this.lastIntent = intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
