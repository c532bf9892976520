package com.aliyun.ams.emas.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's message service (the push service itself is not rebuilt here): a
 * plain Service that hands each delivered intent to the app's subclass. A delivered intent
 * carries the message's title in EXTRA_TITLE and its body (the app's JSON) in EXTRA_BODY.
 * Nothing connects to a push channel; a test or a tool delivers the intent (startService, or
 * onStartCommand through the app's MessageHandler).
 */
public abstract class AgooMessageIntentService extends Service {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_BODY)) {
            onMessage(this, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_BODY));
        }
        return START_NOT_STICKY;
    }

    /**
     * A message arrived: its title and body.
     */
    protected abstract void onMessage(Context context, String title, String body);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
