/*
 * Hosts an order web page in a white container that attach() adds to a parent view, initially
 * invisible. The container holds a MyWebFragment loaded with the order URL, and this fragment only
 * controls when that container is shown. OrderWebFragment's own view is an empty placeholder;
 * onViewCreated finds the container by id in the activity, so attach() must already have run. On
 * the first onUserVisible a loading dialog appears and the container is revealed 250 ms later;
 * later calls reveal it at once, and onUserInvisible or a matching EventBus event hides it again.
 */
package com.briterel.aa.ui.fragments.order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briterel.aa.ui.BaseFragment;
import com.briterel.aa.ui.fragments.WebFragment;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.HomeEvents;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.IntentDataHelper;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.StringRes;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ViewUtils;

public class OrderWebFragment extends BaseFragment {

    /**
     * Created only on the first show and set back to null once dismissed, so the dismiss happens
     * at most once.
     */
    public LoadingDialog loadingDialog;
    public View layout;
    /**
     * Stays false until the first onUserVisible finishes, which picks the loading-dialog path over
     * the immediate reveal.
     */
    public boolean firstShown;

    /**
     * Runs hideRunnable after its delay, and onUserInvisible cancels it through removeCallbacks.
     */
    public final Handler handler = new Handler();
    public final Runnable hideRunnable = () -> hideLayout();

    /**
     * Stores the URL in the fragment arguments under the key "URL".
     */
    public static WebFragment createWebFragment(final String url) {
        final WebFragment fragment = new MyWebFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The container starts INVISIBLE so the page stays hidden until this fragment reveals it, and
     * its id must match the one onViewCreated looks up.
     */
    public static void attach(final Context context, final androidx.fragment.app.FragmentManager fragmentManager, final ViewGroup parent) {
        final FrameLayout layout = new FrameLayout(context);
        layout.setVisibility(View.INVISIBLE);
        layout.setBackgroundColor(Color.WHITE);
        layout.setId(IdRes.order_web_container);
        ViewUtils.setupLayout(context, layout);

        parent.addView(layout);

        // The web fragment is placed inside the new container by its id, not in this fragment's
        // own view.
        final WebFragment fragment = createWebFragment("https://h5.app.example/apps/order/index");
        fragmentManager.beginTransaction()
                .replace(layout.getId(), fragment)
                .commit();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();

            // Cancelling the pending reveal keeps a delayed hideRunnable from showing the
            // container after the user has left.
            handler.removeCallbacks(hideRunnable);
            layout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
            ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).init();
            // First show: the dialog sits over this fragment's own root view, and hideRunnable
            // reveals the container after 250 ms.
            if (!firstShown) {
                loadingDialog = new LoadingDialog(getActivity(), (ViewGroup) requireView(), this);
                loadingDialog.show(getString(StringRes.loading));
                handler.postDelayed(hideRunnable, 250);
            } else {
                // If the user left within those 250 ms, the runnable was cancelled and the dialog
                // is still up, so it is dismissed here before the reveal.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                layout.setVisibility(View.VISIBLE);
            }
            firstShown = true;
    }

    // Hides the order layout when the order navigation tab reports no data
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeAllTabNoDataBus(HomeEvents.TabNoDataEvent data) {
            if (data.tag.equals("ORDER_NAVIGATION")) {
                layout.setVisibility(View.INVISIBLE);
            }
    }

    /**
     * Makes the container visible and dismisses any dialog, nulling it so onUserVisible won't
     * dismiss it a second time.
     */
    private void hideLayout() {
        layout.setVisibility(View.VISIBLE);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
         // This view stays empty because the visible content lives in the container that attach()
         // added.
         return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
            super.onViewCreated(view, bundle);

        // The container is a sibling that attach() added to the parent, so it is looked up in the
        // activity; the result is null if attach() has not run.
        layout = requireActivity().findViewById(IdRes.order_web_container);
            // onViewCreated can run again for the same instance, and EventBus throws on a second
            // register of one subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onViewCreated, so no events reach a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public static class MyWebFragment extends WebFragment {

        @Override
        public void loadUrl(String url) {
            super.loadUrl(url);
        }

        @Override
        public boolean handleUrlOverride(final WebView view, final String url) {
            // Each URL the web view would navigate to goes to IntentDataHelper instead, and
            // returning true stops the WebView from loading it itself.
            IntentDataHelper.getInstance().openUrl(getActivity(), url);
            return true;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater,
                                 final ViewGroup container,
                                 final Bundle bundle) {
            return inflater.inflate(LayoutIds.fragment_order_web, container, false);
        }

        @Override
        public void onViewCreated(final View view, final Bundle bundle) {
            super.onViewCreated(view, bundle);
            // Sets a fixed header title and hides the back button.
            setHeaderTitle(view, "订单");
            final View backView = view.findViewById(IdRes.header_back);
            backView.setVisibility(View.GONE);
        }
    }
}
