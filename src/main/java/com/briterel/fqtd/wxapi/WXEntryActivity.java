/*
 * Receives WeChat SDK callbacks for auth and share results, turns each into a local broadcast, and
 * then closes. onCreate and onNewIntent both hand the current intent to the SDK, which calls back
 * onReq or onResp on this activity. onReq just finishes. onResp picks the broadcast from the
 * response type, then finishes. Auth results carry a JSON string built by buildResponse under a
 * single extra key. Share results carry no extras at all.
 */
package com.briterel.fqtd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 微信回调入口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * 构造响应数据
     */
    public final String buildResponse(int code,String message,Object result) {
        // Builds the one JSON payload that every auth broadcast here carries. Android's
        // JSONObject.put removes a key whose value is null, so a denied or cancelled auth yields
        // only code and message, with no result key.
        JSONObject responseObject = new JSONObject();
        try {
            responseObject.put("code",code);
            responseObject.put("message",message);
            responseObject.put("result",result);
            return responseObject.toString();
        }catch (Exception exception){
            // A failed put falls back to an empty object, so receivers must cope with a payload
            // that has no code or message.
            return "{}";
        }
    }
    //生命周期
    //=============================================================================================
    //创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //交由微信SDK处理回调
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            // handleIntent parses the launching intent and dispatches to onReq or onResp of this
            // handler.
            wxapi.handleIntent(getIntent(), this);
        }catch (Exception exception) {
            // A failure here is only logged; this method sends no broadcast for it.
            exception.printStackTrace();
        }
    }
    //生命周期
    //=============================================================================================


    //重复打开
    //=============================================================================================
    //重复打开
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first. Otherwise getIntent below would still return the intent the
        // activity was created with, and the SDK would process the old response again.
        setIntent(intent);

        //交由微信SDK处理回调
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            wxapi.handleIntent(getIntent(), this);
        }catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    //重复打开
    //=============================================================================================


    //微信回调
    //=============================================================================================
    //请求
    @Override
    public void onReq(BaseReq baseReq) {
       // Requests coming from the other app aren't acted on; the activity simply closes.
       finish();
    }

    //响应
    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth and share responses produce a broadcast. Any other response type skips both
        // branches and only reaches finish.
        if(baseResp instanceof SendAuth.Resp) {
            switch (baseResp.errCode) {
                //用户拒绝授权
                case BaseResp.ErrCode.ERR_AUTH_DENIED:{
                    // Every auth branch sends the same action to the same target package under the
                    // same extra key. Only the payload differs.
                    Intent intent = new Intent("com.lazhu.fqzl.WX_AUTH_RESULT_ACTION");
                    intent.setPackage("com.lazhu.fqzl");
                    intent.putExtra("wx_auth_result_param",buildResponse(BaseResp.ErrCode.ERR_AUTH_DENIED,"用户拒绝授权", null));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                }
                //用户取消授权
                case BaseResp.ErrCode.ERR_USER_CANCEL:{
                    Intent intent = new Intent("com.lazhu.fqzl.WX_AUTH_RESULT_ACTION");
                    intent.setPackage("com.lazhu.fqzl");
                    intent.putExtra("wx_auth_result_param",buildResponse(BaseResp.ErrCode.ERR_USER_CANCEL,"用户取消授权", null));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                }
                //成功
                case BaseResp.ErrCode.ERR_OK:{
                    // On ERR_OK the SDK's code field holds the auth code, which goes out as the
                    // payload's result.
                    String code = ((SendAuth.Resp)baseResp).code;
                    if(code != null){
                        Intent intent = new Intent("com.lazhu.fqzl.WX_AUTH_RESULT_ACTION");
                        intent.setPackage("com.lazhu.fqzl");
                        intent.putExtra("wx_auth_result_param",buildResponse(BaseResp.ErrCode.ERR_OK,"授权成功", code));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }else {
                        // A null code still reports ERR_OK, but with the 未知错误 message and no
                        // result key. Receivers should therefore check result, not code alone.
                        Intent intent = new Intent("com.lazhu.fqzl.WX_AUTH_RESULT_ACTION");
                        intent.setPackage("com.lazhu.fqzl");
                        intent.putExtra("wx_auth_result_param",buildResponse(BaseResp.ErrCode.ERR_OK,"未知错误", null));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    break;
                }
                //其它
                default: {
                    Intent intent = new Intent("com.lazhu.fqzl.WX_AUTH_RESULT_ACTION");
                    intent.setPackage("com.lazhu.fqzl");
                    // Unlisted error codes pass through with the SDK's errStr. A null errStr
                    // leaves the message key out of the payload.
                    intent.putExtra("wx_auth_result_param",buildResponse(baseResp.errCode,baseResp.errStr, null));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                }
            }
        }else if(baseResp instanceof SendMessageToWX.Resp){
            // Share responses broadcast a bare action with no extras, whatever the outcome was.
            Intent intent = new Intent("com.lazhu.fqzl.WX_SHARE_RESULT_ACTION");
            intent.setPackage("com.lazhu.fqzl");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Runs after every response, matched or not, so the activity closes once the callback is
        // handled.
        finish();
    }
    //微信回调
    //=============================================================================================
}
