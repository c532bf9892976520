/*
 * Stand-in for the request library me.rongrkang.request, which is not served: the type callers keep a running
 * request under so they can cancel it (LifecycleResultCallback is one).
 */
package me.rongrkang.request;

public interface CancellableRequest extends Cancelable {
}
