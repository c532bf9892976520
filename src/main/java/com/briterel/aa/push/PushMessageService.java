package com.briterel.aa.push;

import android.content.Context;
import android.os.Message;

import com.aliyun.ams.emas.push.AgooMessageIntentService;
import com.briterel.aa.entry.PushDialog;

import unnamed.MessageHandler;

/**
 * Receives the app's push messages: a message whose body is a PushDialog (JSON) is shown as a
 * dialog on the main screen through PushDialogReceiver. Intents from the push channel's own
 * thread go through handler, which replays them here on the main thread.
 */
public class PushMessageService extends AgooMessageIntentService {
    public MessageHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new MessageHandler(this);
    }

    /**
     * Hands a delivered intent to the main thread (as MessageHandler expects it: under "intent").
     */
    public void post(android.content.Intent intent) {
        Message message = handler.obtainMessage();
        message.getData().putParcelable("intent", intent);
        handler.sendMessage(message);
    }

    @Override
    protected void onMessage(Context context, String title, String body) {
        PushDialog dialog = PushDialog.toPushDialog(body);
        if (dialog == null) {
            return;
        }
        if (dialog.title == null) {
            dialog.title = title;
        }
        PushDialogReceiver.send(context, dialog);
    }
}
