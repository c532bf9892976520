/*
 * Stand-in for the request library me.rongrkang.request, which is not served. What unnamed.RequestClient calls on
 * the callback of each request it runs (the real HTTP work is done by OkHttp).
 */
package me.rongrkang.request;

import okhttp3.Call;
import okhttp3.Response;
import unnamed.DefaultParser;
import unnamed.LooperHolder;

public interface RequestCallback {

    /**
     * Called on the thread that starts the request, before it is sent (call is null when the request could not
     * even be built). Answers the id that the later calls carry.
     */
    int onStart(Call call, LooperHolder looperHolder);

    /**
     * Called on an HTTP thread with the answer, whatever its status; the client closes the response afterwards.
     */
    void onResponse(int id, Response response, DefaultParser parser);

    /**
     * Called on an HTTP thread when no answer came (connection, timeout, certificate).
     */
    void onFailure(int id, Throwable t);
}
