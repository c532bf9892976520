/*
 * Delivers push dialogs inside the app through LocalBroadcastManager. send() broadcasts a
 * PushDialog under ACTION_PUSH_DIALOG, and each Activity that called register() gets its own
 * receiver, kept in a static map, which shows the dialog on that Activity. A dialog with a
 * positive delay is posted to the main-thread handler and shown later; otherwise it is shown at
 * once. Each register() needs a matching unregister(), which drops the map entry, cancels pending
 * delayed dialogs and detaches the receiver.
 */
package com.briterel.aa.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterel.aa.R;
import com.briterel.aa.entry.PushDialog;

import java.util.HashMap;
import java.util.Map;

import unnamed.CustomDialog;

/**
 * Shows push dialogs on the screen that registered it (MainActivity, between onCreate and
 * onDestroy): a PushDialog sent with send() appears as a dialog with its title and content, after
 * its delay in ms when that is 0 or more.
 */
public class PushDialogReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_DIALOG = "com.lazhu.fqzl.ACTION_PUSH_DIALOG";
    public static final String EXTRA_PUSH_DIALOG = "push_dialog";

    /**
     * One receiver per Activity; the map holds a reference to the Activity until unregister()
     * removes it.
     */
    private static final Map<Activity, PushDialogReceiver> receivers = new HashMap<>();

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushDialogReceiver(Activity activity) {
        this.activity = activity;
    }

    public static void register(Activity activity) {
        // A second register() for the same Activity is ignored, so one broadcast gives at most one
        // dialog per screen.
        if (receivers.containsKey(activity)) {
            return;
        }
        PushDialogReceiver receiver = new PushDialogReceiver(activity);
        receivers.put(activity, receiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION_PUSH_DIALOG));
    }

    public static void unregister(Activity activity) {
        PushDialogReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            // Drops the delayed show() calls still queued, so none of them runs against a screen
            // that is going away.
            receiver.handler.removeCallbacksAndMessages(null);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    /**
     * Hands a push dialog to the registered screens.
     */
    public static void send(Context context, PushDialog dialog) {
        Intent intent = new Intent(ACTION_PUSH_DIALOG);
        intent.putExtra(EXTRA_PUSH_DIALOG, dialog);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushDialog dialog = intent.getParcelableExtra(EXTRA_PUSH_DIALOG);
        // Nothing is shown when the extra is missing or when title and content are both empty;
        // either one alone is enough.
        if (dialog == null || (TextUtils.isEmpty(dialog.title) && TextUtils.isEmpty(dialog.content))) {
            return;
        }
        // A delay of 0 or below shows the dialog at once; for example, delayed = 3000 shows it
        // about three seconds later on the main thread.
        if (dialog.delayed > 0) {
            handler.postDelayed(() -> show(dialog), dialog.delayed);
        } else {
            show(dialog);
        }
    }

    private void show(PushDialog dialog) {
        // A delayed dialog may come due after the screen has begun finishing, and no dialog is
        // built in that case.
        if (activity.isFinishing()) {
            return;
        }
        new CustomDialog.Builder(activity)
                .setTitle(dialog.title)
                .setMessage(dialog.content)
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.push_dialog_ok), (d, which) -> d.dismiss())
                .create()
                .show();
    }
}
