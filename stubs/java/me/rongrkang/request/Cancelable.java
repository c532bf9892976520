/*
 * Stand-in for the request library me.rongrkang.request, which is not served: a request callback that can cancel
 * the requests it is waiting for (their results are then dropped).
 */
package me.rongrkang.request;

public interface Cancelable extends RequestCallback {
    void cancel();
}
