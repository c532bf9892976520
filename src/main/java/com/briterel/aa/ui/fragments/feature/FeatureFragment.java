/*
 * Shows a web page as a tab by placing a web fragment in a separate layout and toggling that
 * layout as the tab's visibility changes. attachWebFragment has to run first. It adds an invisible
 * layout with the featurePlaceholder id to a container and puts a MyWebFragment in it.
 * onViewCreated later finds that layout through the activity, while the tab's own view is an empty
 * FrameLayout. The first visible callback shows a loading dialog and reveals the layout 250 ms
 * later; later visits reveal it at once.
 */
package com.briterel.aa.ui.fragments.feature;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.fragments.WebFragment;

import unnamed.IdRes;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringRes;

public class FeatureFragment extends BaseFragment {

    /**
     * The layout made by attachWebFragment, found through the activity. It is null if that layout
     * was not added before onViewCreated.
     */
    public View placeholderView;
    /**
     * False until the first onUserVisible; it decides whether the delayed reveal is used.
     */
    public boolean loaded;
    public LoadingDialog loadingDialog;
    public final Handler handler = new Handler();
    /**
     * Runs 250 ms after the first visible callback. It reveals the web layout and dismisses the
     * dialog, then clears the field so no later path dismisses it again.
     */
    public final Runnable hideRunnable = () -> {
        placeholderView.setVisibility(View.VISIBLE);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        placeholderView = requireActivity().findViewById(IdRes.featurePlaceholder);
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        // Cancels a pending reveal so the layout is not made visible after the tab has been left.
        handler.removeCallbacks(hideRunnable);
        placeholderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .init();
        if (!loaded) {
            loadingDialog = new LoadingDialog(getActivity(), (ViewGroup) requireView(), this);
            loadingDialog.show(getString(StringRes.loading));
            handler.postDelayed(hideRunnable, 250);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            placeholderView.setVisibility(View.VISIBLE);
        }

        // Set after either branch, so only the first visible callback takes the delayed path.
        loaded = true;
    }

    /**
     * Builds the web fragment with the "URL" argument that WebFragment.onViewCreated reads.
     */
    public static WebFragment newWebFragment(String url) {
        MyWebFragment webFragment = new MyWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("URL", url);
        webFragment.setArguments(arguments);
        return webFragment;
    }

    public static void attachWebFragment(Context context, FragmentManager fragmentManager, ViewGroup container) {
        FrameLayout layout = new FrameLayout(context);
        layout.setVisibility(View.INVISIBLE);
        layout.setId(IdRes.featurePlaceholder);
        container.addView(layout);
        // The fragment goes into the new layout by its id; the layout stays invisible until
        // FeatureFragment reveals it.
        WebFragment webFragment = newWebFragment("https://h5.vendor.example/apps/business/home");
        fragmentManager.beginTransaction()
                .replace(layout.getId(), webFragment)
                .commit();
    }

    public static class MyWebFragment extends WebFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(LayoutIds.featureWebFragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setHeaderTitle(view, "展业");
        }

        /**
         * Sends every URL that Cordova does not handle out through IntentDataHelper and returns
         * true, so this page never navigates inside its own WebView.
         */
        @Override
        public boolean handleUrlOverride(WebView view, String url) {
            IntentDataHelper.getInstance().openUrl(getActivity(), url);
            return true;
        }

        @Override
        public void loadUrl(String url) {
            super.loadUrl(url);
        }
    }
}
