/*
 * Receives payment results from the WeChat SDK, turns each into a JSON payload sent as a local
 * broadcast, and closes. onCreate and onNewIntent pass the current intent to the SDK, which calls
 * back onReq or onResp. onReq only finishes. onResp broadcasts only responses whose type is the
 * pay command, and every call ends in finish. Each payment broadcast carries its payload under a
 * single extra key.
 */
package com.briterel.fqtd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 微信回调入口
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * 构造响应数据
     */
    public final String buildResponse(int code,String message,Object result) {
        // A null message or result drops that key, because Android's JSONObject.put removes the
        // mapping for a null value.
        JSONObject responseObject = new JSONObject();
        try {
            responseObject.put("code",code);
            responseObject.put("message",message);
            responseObject.put("result",result);
            return responseObject.toString();
        }catch (Exception exception){
            // A failed put yields an empty object, so receivers must handle a payload that lacks
            // code.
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
            // handleIntent parses the intent and dispatches to onReq or onResp of this handler.
            wxapi.handleIntent(getIntent(), this);
        }catch (Exception exception) {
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
        // setIntent must come first so that getIntent below returns the new result rather than the
        // one the activity was created with.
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
       // Incoming requests aren't handled; the activity just closes.
       finish();
    }

    //响应
    @Override
    public void onResp(BaseResp baseResp) {
        // The null check and the getType test skip every non-payment response. Those responses
        // only reach finish below.
        if(baseResp != null && baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                //支付失败
                case PayResp.ErrCode.ERR_COMM:{
                    Intent intent = new Intent("com.lazhu.fqzl.WX_PAYMENT_RESULT_ACTION");
                    // Failures and cancels forward the SDK's own errStr. When errStr is null, the
                    // message key is left out.
                    intent.putExtra("wx_payment_result_param",buildResponse(PayResp.ErrCode.ERR_COMM,baseResp.errStr,  null));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                }
                //用户取消
                case PayResp.ErrCode.ERR_USER_CANCEL:{
                    Intent intent = new Intent("com.lazhu.fqzl.WX_PAYMENT_RESULT_ACTION");
                    intent.putExtra("wx_payment_result_param",buildResponse(PayResp.ErrCode.ERR_USER_CANCEL,baseResp.errStr, null));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                }
                //其它
                default:{
                    // default sits before the ERR_OK case, but every branch ends in break, so
                    // source order doesn't change which branch runs.
                    Intent intent = new Intent("com.lazhu.fqzl.WX_PAYMENT_RESULT_ACTION");
                    intent.putExtra("wx_payment_result_param",buildResponse(baseResp.errCode,baseResp.errStr, null));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                }
                //成功
                case PayResp.ErrCode.ERR_OK:{
                    // A pay-type response that isn't a PayResp has no prepayId. It is reported
                    // with its raw code and errStr instead of the success message.
                    if(baseResp instanceof PayResp){
                        Intent intent = new Intent("com.lazhu.fqzl.WX_PAYMENT_RESULT_ACTION");
                        // On success, result is the response's prepayId and message is the fixed
                        // 支付成功.
                        intent.putExtra("wx_payment_result_param",buildResponse(PayResp.ErrCode.ERR_OK,"支付成功", ((PayResp) baseResp).prepayId));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }else {
                        Intent intent = new Intent("com.lazhu.fqzl.WX_PAYMENT_RESULT_ACTION");
                        intent.putExtra("wx_payment_result_param",buildResponse(baseResp.errCode,baseResp.errStr, null));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    break;
                }
            }
        }
        // Runs for every response, payment or not, so the activity closes after each callback.
        finish();
    }
    //微信回调
    //=============================================================================================
}
