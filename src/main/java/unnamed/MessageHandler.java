/*
 * Handler that takes an Intent stored under "intent" in each message's data bundle and passes it
 * to the push service's onStartCommand.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.aliyun.ams.emas.push.AgooMessageIntentService;

public class MessageHandler extends Handler {

    public final AgooMessageIntentService service;

    public MessageHandler(AgooMessageIntentService s) {
        this.service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            Intent intent = msg.getData().getParcelable("intent");
            // Messages without that Intent are ignored.
            if (null != intent) {
                service.onStartCommand(intent, 0, 0);
            }
        }
    }

}
