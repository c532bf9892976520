/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth), which is not served. See
 * PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Told of taps on the authorization page: code 700000 back, 700001 switch login method, 700002 login button,
 * 700003 agreement checkbox, 700004 agreement link; json holds {"isChecked": ...} (and the link's url).
 */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
