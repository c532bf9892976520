/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth, Aliyun phone-number authentication),
 * which is not served. See PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

/** Told each result of the SDK as the JSON text of a TokenRet: onTokenSuccess for 6000xx codes, onTokenFailed else. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
