/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth), which is not served. See
 * PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth.ui;

import android.content.Context;
import android.view.View;

/**
 * The app's hook into a custom layout (AuthRegisterXmlConfig) on the authorization page: the page inflates the
 * layout, binds it here and calls onViewCreated; findViewById looks inside that layout.
 */
public abstract class AbstractPnsViewDelegate {
    private View view;

    public abstract void onViewCreated(View view);

    /** Called by the page once the layout is inflated and added to it. */
    public final void bind(View view) {
        this.view = view;
        onViewCreated(view);
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    public <T extends View> T findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }
}
