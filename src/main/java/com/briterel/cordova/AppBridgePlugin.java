/*
 * A Cordova plugin whose execute dispatches on the action name and keeps the page's
 * CallbackContext until an answer arrives. The app's screens answer through EventBus events, a
 * StaffDetail or a CompanyChoose.DataBean, after the plugin has registered itself, or through
 * onActivityResult for the fans link selector. WeChat and DingTalk requests register a one-shot
 * local broadcast receiver for their result action before the request is sent, and the JSON string
 * in that broadcast's extra becomes the answer. A request the SDK refuses unregisters that
 * receiver and answers an error. Each kind keeps a single pending callback, so a newer call
 * replaces an older one.
 */
package com.briterel.cordova;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.briterel.aa.entry.CompanyChoose;
import com.briterel.aa.entry.ShareHelperSettings;
import com.briterel.aa.entry.StaffDetail;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.activities.ChoosePolicyCompanyActivity;
import com.briterel.aa.ui.activities.CorpSelectedActivity;
import com.briterel.aa.ui.activities.FansLinkSelectorActivity;
import com.briterel.aa.ui.activities.ModifyEmployeeInfoActivity;
import com.briterel.aa.ui.activities.ShareActivity;
import com.briterel.aa.ui.activities.ShareHelperPbcPreviewActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.HttpRequester;

/**
 * Lets the app's web pages ("AppBridge" in config.xml) open the app's own screens and the WeChat and
 * DingTalk SDKs, and hands each answer back to the page's callback:
 * <ul>
 * <li>editSubAccount(id, type 1 password | 2 mobile): ModifyEmployeeInfoActivity; answers the edited
 * sub-account it posts;</li>
 * <li>chooseCompany(tag): ChoosePolicyCompanyActivity; answers {code, name, tag} of the company it posts;</li>
 * <li>selectCorp(): CorpSelectedActivity;</li>
 * <li>selectFansLink(url): FansLinkSelectorActivity on the page url; answers {title, content, image, url};</li>
 * <li>previewShareCard(imageUrl): ShareHelperPbcPreviewActivity with the user's share-card settings;</li>
 * <li>wechatAuth(), wechatPay({partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}),
 * dingtalkAuth(), dingtalkShare(title, content, url, thumbUrl): the request to the SDK; answers the
 * result that WXEntryActivity, WXPayEntryActivity or DDShareActivity broadcasts ({code, message, result}).</li>
 * </ul>
 */
public class AppBridgePlugin extends CordovaPlugin {
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to pick out
     * the fans link result.
     */
    public static final int REQUEST_FANS_LINK = 0x4641;
    /**
     * Actions of the local broadcasts that awaitBroadcast waits for, one per SDK request kind.
     */
    public static final String WX_AUTH_RESULT = "com.lazhu.fqzl.WX_AUTH_RESULT_ACTION";
    public static final String WX_PAYMENT_RESULT = "com.lazhu.fqzl.WX_PAYMENT_RESULT_ACTION";
    public static final String DD_AUTH_RESULT = "com.lazhu.fqzl.DD_AUTH_RESULT_ACTION";
    public static final String DD_SHARE_RESULT = "com.lazhu.fqzl.DD_SHARE_RESULT_ACTION";
    /**
     * App id given to DDShareApiFactory when each DingTalk request is built.
     */
    public static final String DD_APP_ID = "YOUR_DINGTALK_APP_ID";

    /**
     * Pending callbacks; each is answered once and then set to null.
     */
    private CallbackContext staffCallback;
    private CallbackContext companyCallback;
    /**
     * Tag of the pending chooseCompany call; onCompanyChosen answers only an event carrying the
     * same tag.
     */
    private String companyTag;
    private CallbackContext fansLinkCallback;
    /** SDK result action -> the receiver waiting for it. */
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        switch (action) {
            case "editSubAccount":
                // Registering before the screen starts ensures its event is not missed; the method
                // registers at most once.
                listenOnEventBus();
                staffCallback = callbackContext;
                activity.startActivity(new Intent(activity, ModifyEmployeeInfoActivity.class)
                        .putExtra("id", args.getString(0)).putExtra("type", args.optInt(1, 1)));
                return true;
            case "chooseCompany":
                listenOnEventBus();
                companyCallback = callbackContext;
                // Without a tag this is null, and TextUtils.equals treats two nulls as equal, so
                // untagged calls still match untagged events.
                companyTag = args.optString(0, null);
                activity.startActivity(new Intent(activity, ChoosePolicyCompanyActivity.class).putExtra("tag", companyTag));
                return true;
            case "selectCorp":
                activity.startActivity(new Intent(activity, CorpSelectedActivity.class));
                // Answers right away; the page gets no result from CorpSelectedActivity.
                callbackContext.success();
                return true;
            case "selectFansLink":
                fansLinkCallback = callbackContext;
                // Going through cordova routes the result to this plugin's onActivityResult.
                cordova.startActivityForResult(this, new Intent(activity, FansLinkSelectorActivity.class)
                        .putExtra("url", args.getString(0)), REQUEST_FANS_LINK);
                return true;
            case "previewShareCard":
                previewShareCard(activity, args.getString(0), callbackContext);
                return true;
            case "wechatAuth": {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // "bind" plus the current milliseconds gives each request its own state value.
                req.state = "bind" + System.currentTimeMillis();
                sendToWeChat(activity, req, WX_AUTH_RESULT, "wx_auth_result_param", callbackContext);
                return true;
            }
            case "wechatPay": {
                JSONObject order = args.getJSONObject(0);
                PayReq req = new PayReq();
                req.appId = ShareActivity.WX_APP_ID;
                req.partnerId = order.getString("partnerId");
                req.prepayId = order.getString("prepayId");
                req.nonceStr = order.getString("nonceStr");
                req.timeStamp = order.getString("timeStamp");
                // packageValue defaults to "Sign=WXPay"; every other field is required and
                // getString throws if it is missing.
                req.packageValue = order.optString("packageValue", "Sign=WXPay");
                req.sign = order.getString("sign");
                sendToWeChat(activity, req, WX_PAYMENT_RESULT, "wx_payment_result_param", callbackContext);
                return true;
            }
            case "dingtalkAuth": {
                com.android.dingtalk.share.ddsharemodule.message.SendAuth.Req req =
                        new com.android.dingtalk.share.ddsharemodule.message.SendAuth.Req();
                req.scope = com.android.dingtalk.share.ddsharemodule.message.SendAuth.Req.SNS_LOGIN;
                req.state = "bind" + System.currentTimeMillis();
                sendToDingTalk(activity, req, DD_AUTH_RESULT, "dd_auth_result_param", callbackContext);
                return true;
            }
            case "dingtalkShare": {
                DDWebpageMessage page = new DDWebpageMessage();
                // Arguments are title, content, url, thumbUrl in that order; only title and url
                // are required.
                page.mUrl = args.getString(2);
                DDMediaMessage message = new DDMediaMessage(page);
                message.mTitle = args.getString(0);
                message.mContent = args.optString(1);
                message.mThumbUrl = args.optString(3);
                SendMessageToDD.Req req = new SendMessageToDD.Req();
                req.mMediaMessage = message;
                sendToDingTalk(activity, req, DD_SHARE_RESULT, "dd_share_result_param", callbackContext);
                return true;
            }
            default:
                return false;
        }
    }

    @Subscribe
    public void onStaffEdited(StaffDetail staff) throws JSONException {
        // An event with no pending call is ignored, so screens opened elsewhere do not answer the
        // page.
        if (staffCallback == null) return;
        JSONObject answer = new JSONObject().put("id", staff.id).put("name", staff.name)
                .put("mobile", staff.mobile).put("status", staff.status);
        staffCallback.success(answer);
        staffCallback = null;
    }

    @Subscribe
    public void onCompanyChosen(CompanyChoose.DataBean company) throws JSONException {
        // Events for another tag leave the call pending until its own company arrives.
        if (companyCallback == null || !TextUtils.equals(companyTag, company.tag)) return;
        companyCallback.success(new JSONObject().put("code", company.getCode()).put("name", company.getName())
                .put("tag", company.tag));
        companyCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results of other request codes are left alone.
        if (requestCode != REQUEST_FANS_LINK || fansLinkCallback == null) return;
        // A cancelled selector, or one returning no data, answers the error "cancel".
        if (resultCode != Activity.RESULT_OK || intent == null) {
            fansLinkCallback.error("cancel");
        } else {
            try {
                fansLinkCallback.success(new JSONObject().put("title", intent.getStringExtra("TITLE"))
                        .put("content", intent.getStringExtra("CONTENT")).put("image", intent.getStringExtra("IMAGE"))
                        .put("url", intent.getStringExtra("URL")));
            } catch (JSONException e) {
                fansLinkCallback.error(e.getMessage());
            }
        }
        fansLinkCallback = null;
    }

    @Override
    public void onDestroy() {
        // Leaves EventBus with the plugin, so events after destruction no longer reach it.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private void listenOnEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /** Loads the user's share-card settings (as the settings screen does), then shows the card on imageUrl. */
    private void previewShareCard(Activity activity, String imageUrl, CallbackContext callbackContext) {
        // The settings are fetched first and passed in the intent, so the preview screen shows the
        // same card as the settings screen.
        HttpRequester.getInstance().get(ApiConfig.a + "/api/userCarte/query/detail", null, new RequestCallback<ShareHelperSettings>() {
            @Override
            public void onSuccess(ShareHelperSettings settings) {
                activity.startActivity(new Intent(activity, ShareHelperPbcPreviewActivity.class)
                        .putExtra("data", settings).putExtra("url", imageUrl));
                callbackContext.success();
            }

            @Override
            public void onFailure(int errorType, int apiCode, String apiMsg, String rawMsg) {
                super.onFailure(errorType, apiCode, apiMsg, rawMsg);
                // A missing API message becomes an empty error string, so the page is always
                // answered.
                callbackContext.error(apiMsg == null ? "" : apiMsg);
            }
        });
    }

    private void sendToWeChat(Activity activity, BaseReq req, String action,
                              String extra, CallbackContext callbackContext) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareActivity.WX_APP_ID, false);
        api.registerApp(ShareActivity.WX_APP_ID);
        // The receiver goes in before sendReq, so a result broadcast right after the SDK returns
        // is not lost.
        awaitBroadcast(activity, action, extra, callbackContext);
        // sendReq returns false when the SDK cannot hand the request on; failed then removes the
        // receiver and answers the page with the error message.
        if (!api.sendReq(req)) failed(activity, action, "未能打开微信", callbackContext);
    }

    private void sendToDingTalk(Activity activity, com.android.dingtalk.share.ddsharemodule.message.BaseReq req,
                                String action, String extra, CallbackContext callbackContext) {
        IDDShareApi api = DDShareApiFactory.createDDShareApi(activity, DD_APP_ID, false);
        awaitBroadcast(activity, action, extra, callbackContext);
        if (!api.sendReq(req)) failed(activity, action, "未能打开钉钉", callbackContext);
    }

    /** Answers callbackContext with the JSON the SDK's entry screen broadcasts under action, once. */
    private void awaitBroadcast(Context context, String action, String extra, CallbackContext callbackContext) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // An earlier receiver for the same action is dropped, so only the latest call of that kind
        // gets an answer.
        BroadcastReceiver old = receivers.remove(action);
        if (old != null) manager.unregisterReceiver(old);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregistering on the first broadcast makes the receiver one-shot, and removing
                // it from the map keeps the map limited to receivers still waiting.
                manager.unregisterReceiver(this);
                receivers.remove(action);
                try {
                    // A missing extra becomes the string "null", which is not a JSON object, so
                    // the page gets an error rather than a success.
                    callbackContext.success(new JSONObject(String.valueOf(intent.getStringExtra(extra))));
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        };
        receivers.put(action, receiver);
        manager.registerReceiver(receiver, new IntentFilter(action));
    }

    private void failed(Context context, String action, String message, CallbackContext callbackContext) {
        // The receiver is removed first, so a later broadcast cannot also answer a call that has
        // already failed.
        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
