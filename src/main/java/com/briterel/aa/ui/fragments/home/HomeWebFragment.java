/*
 * Web fragment that hands link navigation to IntentDataHelper.openUrl instead of loading links in
 * the WebView, and wraps the parent's view inside the web container of the fragmentHomeWeb layout.
 */
package com.briterel.aa.ui.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briterel.aa.ui.fragments.WebFragment;

import unnamed.IdRes;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;

public class HomeWebFragment extends WebFragment {
    @Override
    public boolean handleUrlOverride(WebView view, String url) {
        IntentDataHelper.getInstance().openUrl(requireActivity(), url);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds its view first; that view is then added to the container, and the
        // wrapper becomes the fragment's root.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(LayoutIds.fragmentHomeWeb, container, false);
        FrameLayout framelayout = rootView.findViewById(IdRes.webContainer);
        framelayout.addView(view);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
