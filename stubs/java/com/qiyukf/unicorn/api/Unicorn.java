package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.nimlib.sdk.RequestCallback;

/**
 * Stand-in for the Qiyu (customer-service chat) SDK, which is not served. No chat service runs:
 * openServiceActivity opens nothing and keeps the title and source of the last consultation, and
 * setUserInfo keeps the user it was given (null logs the user out) and answers its callback with
 * success on the main thread, as the SDK does. The getters let a test see what the app handed over.
 */
public final class Unicorn {

    private static volatile YSFUserInfo userInfo;
    private static volatile String lastConsultTitle;
    private static volatile ConsultSource lastConsultSource;

    private Unicorn() {
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
        }
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        lastConsultTitle = title;
        lastConsultSource = source;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static String getLastConsultTitle() {
        return lastConsultTitle;
    }

    public static ConsultSource getLastConsultSource() {
        return lastConsultSource;
    }
}
