package com.qiyukf.nimlib.sdk;

/**
 * Stand-in for the Qiyu (customer-service chat) SDK, which is not served: the answer to an
 * asynchronous SDK call. The stand-in's calls succeed.
 */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
