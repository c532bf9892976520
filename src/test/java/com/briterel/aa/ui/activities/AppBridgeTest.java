/*
 * Exercises the AppBridge Cordova plugin the way web pages call it. call finds the plugin in a
 * page's plugin manager, runs execute with an action and JSON arguments, and returns an Answer
 * that captures the PluginResult. Each test reaches a page from the app, triggers an action, then
 * plays the other side. It either submits the native screen the plugin started, or builds the
 * WeChat or DingTalk entry activity from a response intent. install registers those apps with
 * Robolectric's package manager, and page fetches server pages with the session cookie.
 */
package com.briterel.aa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.briterel.aa.R;
import com.briterel.aa.StubServerRule;
import com.briterel.aa.ddshare.DDShareActivity;
import com.briterel.aa.ui.fragments.order.OrderWebFragment;
import com.briterel.fqtd.wxapi.WXEntryActivity;
import com.briterel.fqtd.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's screens that web pages open through the AppBridge plugin, each reached from the app: the page's
 * cordova.exec is the plugin call, and the answer is what the page's callback gets.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {
    @Rule
    public StubServerRule backend = new StubServerRule();

    /** The answer the plugin hands the page's callback. */
    static final class Answer extends CallbackContext {
        /**
         * Set by whichever thread sends the plugin result and read by the polling loop in await,
         * hence volatile.
         */
        volatile PluginResult result;

        Answer(CordovaWebView view) {
            super("page", view);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        JSONObject await() throws Exception {
            Launch.waitFor("the page's answer", () -> result != null);
            // A non-OK status fails the test with the message as its text. A message that is not a
            // JSON object gives null.
            assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
            return result.getMessage().startsWith("{") ? new JSONObject(result.getMessage()) : null;
        }
    }

    private static Answer call(CordovaWebView page, String action, String args) throws Exception {
        // execute must return true, which in Cordova means the plugin took the action.
        CordovaPlugin bridge = page.getPluginManager().getPlugin("AppBridge");
        Answer answer = new Answer(page);
        assertTrue(bridge.execute(action, new JSONArray(args), answer));
        return answer;
    }

    /** Opens a tool of the Mine tab and the web page it links to. */
    private static WebActivity mineTool(String name) throws Exception {
        MainActivity main = Launch.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView tools = HomeTests.mine(main).findViewById(R.id.toolModuleRecyclerView);
        // Six tool items are expected. Measure and layout give the RecyclerView child views, so
        // withText can find the label.
        Launch.waitFor("the tools", () -> tools.getAdapter() != null && tools.getAdapter().getItemCount() == 6);
        tools.measure(0, 0);
        tools.layout(0, 0, 1080, 1920);
        ((View) Launch.withText(tools, name).getParent().getParent()).performClick();
        // Builds the WebActivity from the intent the tool item started.
        return Robolectric.buildActivity(WebActivity.class, Launch.awaitStarted(main)).setup().get();
    }

    /** The page as the web view gets it, with the session cookie. */
    private String page(String path, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.server.url() + path).openConnection();
        // Sends the token as a cookie, so the server answers for that user's session.
        http.setRequestProperty("Cookie", "token=" + token);
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The intent WeChat sends back to <applicationId>.wxapi.*: the answer plus its channel fields and checksum. */
    private static Intent fromWeChat(Class<? extends Activity> target, int command, Bundle answer) {
        // The same content, version and package are also passed to the call that fills
        // _mmessage_checksum, so these values and that extra must stay in step.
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

    /** The intent DingTalk sends back to <applicationId>.ddshare.DDShareActivity. */
    private static Intent fromDingTalk(Bundle answer, int command) {
        // Marks the intent as sent from DingTalk's package with the given command type. The tests
        // pass 100 for an auth response and 1 for a share response.
        return new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class).putExtras(answer)
                .putExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME", "com.alibaba.android.rimet")
                .putExtra("android.intent.ding.EXTRA_COMMAND_TYPE", command);
    }

    /** WeChat or DingTalk on the device, with the meta-data their SDKs read (WeChat's pay screen, DingTalk's API level). */
    private static void install(String packageName, Bundle metaData) {
        // Registers the package with Robolectric's package manager so that lookups of it succeed,
        // with the meta-data attached to its ApplicationInfo.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void installWeChat() {
        Bundle metaData = new Bundle();
        metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        install("com.tencent.mm", metaData);
    }

    private static void installDingTalk() {
        Bundle metaData = new Bundle();
        metaData.putInt("android.intent.ding.SHARE_SDK_KEY", 20160101);
        install("com.alibaba.android.rimet", metaData);
    }

    @Test
    public void theBindPageAuthorisesWeChatAndDingTalk() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        installWeChat();
        installDingTalk();
        WebActivity bind = mineTool("账号绑定");
        // The page's call stays pending until WXEntryActivity is built from the response intent.
        // The auth code then reaches the page under result.
        Answer weChat = call(WebTests.appView(bind), "wechatAuth", "[]");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDAUTH, bundle)).setup().get();
        assertEquals("wx-code-1", weChat.await().getString("result"));
        // The entry activity finishes itself once it has passed the answer on.
        assertTrue(entry.isFinishing());

        Answer dingTalk = call(WebTests.appView(bind), "dingtalkAuth", "[]");
        com.android.dingtalk.share.ddsharemodule.message.SendAuth.Resp ddResp =
                new com.android.dingtalk.share.ddsharemodule.message.SendAuth.Resp();
        ddResp.mErrCode = 0;
        ddResp.code = "dd-code-7";
        Bundle ddBundle = new Bundle();
        ddResp.toBundle(ddBundle);
        // Command 100 delivers the auth response. The page gets code 1, with the auth code as the
        // message.
        Robolectric.buildActivity(DDShareActivity.class, fromDingTalk(ddBundle, 100)).setup();
        JSONObject answer = dingTalk.await();
        assertEquals(1, answer.getInt("code"));
        assertEquals("the auth code comes as the message", "dd-code-7", answer.getString("message"));
    }

    @Test
    public void withoutDingTalkThePageIsToldAtOnce() throws Exception {
        LoginSupport.signedIn(backend.server, "1001");
        WebActivity bind = mineTool("账号绑定");
        // DingTalk is not installed in this test, so the ERROR result is already set when execute
        // returns, without any waiting.
        Answer dingTalk = call(WebTests.appView(bind), "dingtalkAuth", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), dingTalk.result.getStatus());
        assertEquals("未能打开钉钉", dingTalk.result.getStrMessage());
    }

    @Test
    public void theTeamPageEditsASubAccountOpensTheOrganisationAndInvitesThroughDingTalk() throws Exception {
        String token = LoginSupport.signedIn(backend.server, "1002").getToken();
        installDingTalk();
        WebActivity team = mineTool("我的团队");
        CordovaWebView page = WebTests.appView(team);

        // The arguments are a sub-account id and a number. The plugin starts
        // ModifyEmployeeInfoActivity, and submitting a new mobile answers the page with that
        // mobile.
        Answer edited = call(page, "editSubAccount", "[\"2001\", 2]");
        ModifyEmployeeInfoActivity employee = Robolectric.buildActivity(ModifyEmployeeInfoActivity.class, Launch.awaitStarted(team)).setup().get();
        LoginSupport.type(employee.findViewById(R.id.et_mobile), "13900000031");
        employee.findViewById(R.id.employee_mobile_submit).performClick();
        assertEquals("13900000031", edited.await().getString("mobile"));
        assertTrue(employee.isFinishing());
        // The server's team page now lists the new mobile, showing that the edit reached the
        // server.
        assertTrue(page("/h5/team", token).contains("王芳 · 13900000031"));

        // selectCorp answers OK and starts CorpSelectedActivity.
        call(page, "selectCorp", "[]").await();
        assertEquals(CorpSelectedActivity.class.getName(), Launch.awaitStarted(team).getComponent().getClassName());

        // The arguments are a title, a description, a link and an empty fourth value. The answer
        // comes only after DDShareActivity receives the share response with command 1.
        Answer invited = call(page, "dingtalkShare", "[\"邀请你加入我的团队\", \"点击链接注册加入\", \"" + backend.server.url() + "/h5/join\", \"\"]");
        SendMessageToDD.Resp sent = new SendMessageToDD.Resp();
        sent.mErrCode = 0;
        Bundle shared = new Bundle();
        sent.toBundle(shared);
        Robolectric.buildActivity(DDShareActivity.class, fromDingTalk(shared, 1)).setup();
        assertEquals("分享成功", invited.await().getString("result"));
    }

    @Test
    public void theOrdersPageFiltersByTheChosenCompanyAndPaysThroughWeChat() throws Exception {
        String token = LoginSupport.signedIn(backend.server, "1001").getToken();
        installWeChat();
        MainActivity main = Launch.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The fourth tab holds the orders web fragment, and the test waits until its web view
        // exists.
        main.rootFragment.tabStrip.getChildAt(3).performClick();
        OrderWebFragment.MyWebFragment orders = (OrderWebFragment.MyWebFragment) main.getSupportFragmentManager().findFragmentById(R.id.order_web_container);
        Launch.waitFor("the orders page", () -> orders.appView != null);

        Answer chosen = call(orders.appView, "chooseCompany", "[\"order-filter\"]");
        ChoosePolicyCompanyActivity companies = Robolectric.buildActivity(ChoosePolicyCompanyActivity.class, Launch.awaitStarted(main)).setup().get();
        RecyclerView grid = companies.findViewById(R.id.rv);
        // Eight companies load. Typing a search narrows them to one, which is laid out and then
        // clicked.
        Launch.waitFor("the companies", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        LoginSupport.type(companies.findViewById(R.id.et_search), "华安");
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick();
        // The chosen company comes back with the tag passed in the call, and the chooser closes.
        JSONObject company = chosen.await();
        assertEquals("华安人寿", company.getString("name"));
        assertEquals("order-filter", company.getString("tag"));
        assertTrue(companies.isFinishing());

        // The server page filtered by that company's name must list its order and not another
        // company's order.
        String filtered = page("/apps/order/index?company=" + URLEncoder.encode(company.getString("name"), "UTF-8"), token);
        assertTrue(filtered.contains("安心重疾保险"));
        assertFalse("another company's order", filtered.contains("驾乘意外保险"));
        // Takes the object argument of the first pay(...) call in the page. The pattern stops at
        // the first closing brace, so that object must have no nested objects.
        Matcher pay = Pattern.compile("pay\\((\\{[^}]*\\})\\)").matcher(filtered);
        assertTrue("an unpaid order can be paid", pay.find());

        Answer paid = call(orders.appView, "wechatPay", "[" + pay.group(1) + "]");
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The response carries the prepayId taken from the same object, and the page must get code
        // 0.
        resp.prepayId = new JSONObject(pay.group(1)).getString("prepayId");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, bundle)).setup();
        assertEquals(0, paid.await().getInt("code"));
    }

    @Test
    public void theBusinessCardPagePicksAFansLinkAndPreviewsTheShareCard() throws Exception {
        LoginSupport.signedIn(backend.server, "1002");
        ShareHelperSettingsActivity settings = Robolectric.buildActivity(ShareHelperSettingsActivity.class).setup().get();
        // Waits for the card settings to load before tapping preview.
        Launch.waitFor("the card settings", () -> settings.settings != null);
        settings.getBinding().previewButton.performClick();
        WebActivity card = Robolectric.buildActivity(WebActivity.class, Launch.awaitStarted(settings)).setup().get();
        CordovaWebView page = WebTests.appView(card);

        // The argument is the selector page's url. The plugin starts FansLinkSelectorActivity for
        // a result.
        Answer picked = call(page, "selectFansLink", "[\"" + backend.server.url() + "/apps/fans/links\"]");
        Intent selecting = Launch.awaitStarted(card);
        FansLinkSelectorActivity selector = Robolectric.buildActivity(FansLinkSelectorActivity.class, selecting).setup().get();
        // A tap on the selector page's first link: window.FansLinkSelector.returnShareData(...) with its encoded fields.
        Matcher link = Pattern.compile("returnShareData\\('([^']*)', '([^']*)', '([^']*)', '([^']*)'\\)").matcher(page("/apps/fans/links", ""));
        assertTrue(link.find());
        ((FansLinkSelectorActivity) WebTests.webView(selector).getJavascriptInterface("FansLinkSelector"))
                .returnShareData(link.group(1), link.group(2), link.group(3), link.group(4));
        // returnShareData finishes the selector. Its result code and intent are handed to the web
        // activity with receiveResult, which completes the page's call.
        assertTrue(selector.isFinishing());
        shadowOf(card).receiveResult(selecting, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        JSONObject chosen = picked.await();
        assertEquals("重疾险选购三要点", chosen.getString("title"));
        assertTrue(chosen.getString("url").startsWith(backend.server.url() + "/api/assistants/article/"));

        // An image url on the test server. previewShareCard answers OK and starts the preview
        // screen, which must show the user's name and load the image.
        String image = backend.server.url() + "/img/600x400/1e6fd9.png";
        call(page, "previewShareCard", "[\"" + image + "\"]").await();
        ShareHelperPbcPreviewActivity preview = Robolectric.buildActivity(ShareHelperPbcPreviewActivity.class, Launch.awaitStarted(card)).setup().get();
        assertEquals("李华", preview.getBinding().previewView.binding.nameText.getText().toString());
        Launch.waitFor("the image", () -> preview.getBinding().previewView.binding.previewImage.getDrawable() != null);
    }
}
