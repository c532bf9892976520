/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth), which is not served. See
 * PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

import android.util.Log;

/** The SDK's log switch: with logging on, each result the helper hands out is written to logcat. */
public class PnsReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    void log(String line) {
        if (loggerEnable) {
            Log.i("PhoneNumberAuth", line);
        }
    }
}
