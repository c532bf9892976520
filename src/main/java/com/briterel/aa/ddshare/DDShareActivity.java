/*
 * Receives result callbacks from the DD share SDK and relays them inside the app. onCreate builds
 * the SDK API and hands it the launching intent. The SDK then calls onResp, which turns the error
 * code into a small JSON string and sends it by local broadcast on either the auth or the share
 * result action before closing the activity.
 */
package com.briterel.aa.ddshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 用来接收DD官方回调
 */
public class DDShareActivity extends Activity implements IDDAPIEventHandler {
    public IDDShareApi ddShareApi;

    /**
     * Builds {code, message, result}. org.json's put drops a key whose value is null, so a null
     * param leaves out "message"; a JSON error yields "{}".
     */
    public final String buildResult(int vote, String param, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", vote);
            jsonObject.put("message", param);
            jsonObject.put("result", data);
            return jsonObject.toString();
        } catch (Exception e) {
        }
        return "{}";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ddShareApi = DDShareApiFactory.createDDShareApi(this, "YOUR_DINGTALK_APP_ID", false);
            ddShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int code = baseResp.mErrCode;
        // Type 100 with a SendAuth.Resp is treated as an authorization result; every other
        // response is reported as a share result.
        if (baseResp.getType() == 100 && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            Intent intent = new Intent("com.lazhu.fqzl.DD_AUTH_RESULT_ACTION");
            intent.setPackage("com.lazhu.fqzl");
            // Error 0 maps to code 1, and for auth the returned auth code goes in message. -2
            // (cancelled) and any other value map to code 0, with a cancel or error text in
            // result.
            switch (code) {
                case 0:
                    intent.putExtra("dd_auth_result_param", buildResult(1, authResp.code, "授权成功"));
                    break;
                case -2:
                    intent.putExtra("dd_auth_result_param", buildResult(0, null, "授权取消"));
                    break;
                default:
                    intent.putExtra("dd_auth_result_param", buildResult(0, null, "授权异常"));
                    break;
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.lazhu.fqzl.DD_SHARE_RESULT_ACTION");
            intent.setPackage("com.lazhu.fqzl");
            switch (code) {
                case 0:
                    intent.putExtra("dd_share_result_param", buildResult(1, null, "分享成功"));
                    break;
                case -2:
                    intent.putExtra("dd_share_result_param", buildResult(0, null, "分享取消"));
                    break;
                default:
                    intent.putExtra("dd_share_result_param", buildResult(0, null, "分享失败"));
                    break;
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Finishes after relaying, so the activity lives for only one callback.
        finish();
    }
}
