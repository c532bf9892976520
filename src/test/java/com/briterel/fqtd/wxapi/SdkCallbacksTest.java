package com.briterel.fqtd.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.briterel.aa.ddshare.DDShareActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 11: the WeChat and DingTalk callback screens turn the SDK's answer into the app's local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallbacksTest {

    private static List<Intent> listen(String action) {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    /** The intent WeChat sends back to <applicationId>.wxapi.*: the answer plus its channel fields and checksum. */
    private static Intent fromWeChat(Class<? extends Activity> target, int command, Bundle answer) {
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        return new Intent(RuntimeEnvironment.getApplication(), target).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", command);
    }

    @Test
    public void weChatAuthAndPayAnswersReachTheAppsListeners() throws Exception {
        List<Intent> auth = listen("com.lazhu.fqzl.WX_AUTH_RESULT_ACTION");
        List<Intent> pay = listen("com.lazhu.fqzl.WX_PAYMENT_RESULT_ACTION");

        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp authResp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        authResp.errCode = 0;
        authResp.code = "wx-code-1";
        Bundle authBundle = new Bundle();
        authResp.toBundle(authBundle);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDAUTH, authBundle)).setup().get();
        assertEquals(1, auth.size());
        JSONObject authResult = new JSONObject(auth.get(0).getStringExtra("wx_auth_result_param"));
        assertEquals(0, authResult.getInt("code"));
        assertEquals("wx-code-1", authResult.getString("result"));
        assertTrue(entry.isFinishing());

        PayResp payResp = new PayResp();
        payResp.errCode = -2;
        payResp.prepayId = "prepay-9";
        Bundle payBundle = new Bundle();
        payResp.toBundle(payBundle);
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, payBundle)).setup().get();
        assertEquals(1, pay.size());
        JSONObject payResult = new JSONObject(pay.get(0).getStringExtra("wx_payment_result_param"));
        assertEquals(-2, payResult.getInt("code"));
        assertTrue(payEntry.isFinishing());
    }

    @Test
    public void aDingTalkAuthAnswerReachesTheAppsListener() throws Exception {
        List<Intent> auth = listen("com.lazhu.fqzl.DD_AUTH_RESULT_ACTION");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.mErrCode = 0;
        resp.code = "dd-code-7";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class).putExtras(bundle)
                .putExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME", "com.alibaba.android.rimet")
                .putExtra("android.intent.ding.EXTRA_COMMAND_TYPE", 100);

        DDShareActivity screen = Robolectric.buildActivity(DDShareActivity.class, intent).setup().get();

        assertEquals(1, auth.size());
        JSONObject result = new JSONObject(auth.get(0).getStringExtra("dd_auth_result_param"));
        assertEquals(1, result.getInt("code"));
        assertEquals("dd-code-7", result.getString("message"));
        assertTrue(screen.isFinishing());
    }
}
