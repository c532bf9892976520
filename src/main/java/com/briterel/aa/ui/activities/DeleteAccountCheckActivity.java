/*
 * Verifies the user's identity before account deletion, either by an SMS code or by the login
 * password, then opens the final confirmation screen. The method and whether switching is allowed
 * arrive as intent extras, which are checked in onCreate and again in onNewIntent, and initViews
 * rebuilds the screen for that method. For SMS, the send button first asks the server whether an
 * image captcha is needed; if it is, a captcha dialog collects the answer before the code is
 * requested, and a once-per-second countdown then locks the send button. Confirm posts the code or
 * password, and success opens DeleteAccountSubmitActivity with the same extras.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.CaptchaDialog;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.StringRes;

/**
  注销账号 验证身份
 */
public class DeleteAccountCheckActivity extends BaseActivity {

    public int type; // 1:手机号  2:密码
    /**
     * When true, the switch link is wired to relaunch this screen with the other method. launch
     * sets it only for users with a mobile number, and switchType always passes true.
     */
    public boolean changeType;
    public TextView titleView;
    public TextView accountLabel;
    public TextView switchButton;
    public TextView codeInput;
    public TextView sendCodeButton;
    public TextView confirmButton;

    /**
     * Captcha answer from the last confirm in the captcha dialog; it stays null until that
     * happens.
     */
    public String verifyCode;
    public String captchaImage;
    public CaptchaDialog captchaDialog;

    /**
     * Finishes this screen when the confirmation screen's exit button broadcasts the
     * delete-account action.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lazhu.fqzl.ACTION_DELETE_ACCOUNT".equals(intent.getAction())) {
                DeleteAccountCheckActivity.this.finish();
            }
        }
    };

    /**
     * Picks the method from the stored user. A non-empty mobile number gives SMS with switching
     * allowed; otherwise the password method is used with switching off, since there is no number
     * to send a code to.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DeleteAccountCheckActivity.class);
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getMobile())) {
            intent.putExtra("type", 1);
            intent.putExtra("change_type", true);
        } else {
            intent.putExtra("type", 2);
            intent.putExtra("change_type", false);
        }
        activity.startActivity(intent);
    }

    /**
     * Starts this same activity with the opposite type, so 2 becomes 1 and 1 becomes 2.
     * change_type stays true so the link remains available on the new screen.
     */
    private void switchType(View v) {
        Intent intent = new Intent(this, DeleteAccountCheckActivity.class);
        intent.putExtra("change_type", true);
        if (type == 2) {
            intent.putExtra("type", 1);
        } else {
            intent.putExtra("type", 2);
        }
        startActivity(intent);
    }

    /**
     * Sending never goes straight to SMS; requestImageCode first decides whether a captcha is
     * needed.
     */
    private void onSendCodeClick(View v) {
        requestImageCode();
    }

    private void onConfirmClick(View view) {
        // The single input field holds either the SMS code or the password. Whitespace is trimmed,
        // and an empty value only shows a toast matching the type.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(type == 1 ? "请输入验证码" : "请输入密码");
            return;
        }
        Map<String, Object> params = new HashMap<>(1);
        // The server gets exactly one key: "code" for SMS, "password" otherwise.
        if (type == 1) {
            params.put("code", code);
        } else {
            params.put("password", code);
        }
        verifyAccount(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_delete_account_check);
        initSimpleHeader("验证身份");
        // A missing or unknown type defaults to 0 and closes the screen. A missing change_type
        // extra is rejected the same way, so callers must always send both.
        type = getIntent().getIntExtra("type", 0);
        if (type != 1 && type != 2) {
            showToast("参数不正确");
            finish();
            return;
        }
        if (!getIntent().hasExtra("change_type")) {
            showToast("参数不正确");
            finish();
            return;
        }
        changeType = getIntent().getBooleanExtra("change_type", false);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lazhu.fqzl.ACTION_DELETE_ACCOUNT");
        // Registered only after both checks pass; an early finish returns before this point.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its task does not touch views after the screen is gone.
        handler.removeCallbacks(countdownTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        type = getIntent().getIntExtra("type", 0);
        if (type != 1 && type != 2) {
            showToast("参数不正确");
            finish();
            return;
        }
        if (!getIntent().hasExtra("change_type")) {
            showToast("参数不正确");
            finish();
            return;
        }
        changeType = getIntent().getBooleanExtra("change_type", false);
        initViews();
    }

    public final void initViews() {
        titleView = findViewById(IdRes.tv_verify_title);
        accountLabel = findViewById(IdRes.tv_verify_account);
        codeInput = findViewById(IdRes.et_verify_input);
        // Clearing the input matters when switching types, so a typed code is not submitted as a
        // password, or the reverse.
        codeInput.setText("");
        sendCodeButton = findViewById(IdRes.tv_send_code);
        confirmButton = findViewById(IdRes.btn_submit);
        switchButton = findViewById(IdRes.tv_switch_type);
        // The switch link is visible only for user type "2", and it is hidden again below when
        // switching is not allowed, so both conditions must hold for it to show.
        if (UserManager.getInstance().getUser().getUserType().equals("2")) {
            switchButton.setVisibility(View.VISIBLE);
        } else {
            switchButton.setVisibility(View.GONE);
        }
        if (changeType) {
            switchButton.setOnClickListener(this::switchType);
        } else {
            switchButton.setVisibility(View.GONE);
        }
        // Password mode masks the input and hides the send button. SMS mode shows the stored
        // mobile number and wires the send button.
        if (type == 2) {
            titleView.setText("登录密码验证");
            accountLabel.setText("请输入登录密码");
            codeInput.setHint("请输入登录密码");
            codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            switchButton.setText("使用手机号验证身份");
            sendCodeButton.setVisibility(View.GONE);
        } else {
            switchButton.setText("使用账号密码验证身份");
            sendCodeButton.setVisibility(View.VISIBLE);
            titleView.setText("手机验证码验证");
            accountLabel.setText("登录手机号：" + UserManager.getInstance().getUser().getMobile());
            codeInput.setHint("请输入验证码");
            switchButton.setText("使用账号密码验证身份");
            sendCodeButton.setOnClickListener(this::onSendCodeClick);
        }
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    /**
     * First step of sending a code. If the server answers true, an image captcha is required and
     * the captcha flow opens. If it answers false, the SMS is sent with the stored captcha answer.
     */
    public final void requestImageCode() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("获取中...");
        HttpRequester.getInstance().get(ApiConfig.a + "/api/user/needImageCode",
                new HashMap<>(),
                new RequestCallback<Boolean>(this) {
                    @Override
                    public void onFailure(int responseCode, int statusCode, String toastMessage, String dialogMessage) {
                        super.onFailure(responseCode, statusCode, toastMessage, dialogMessage);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        loadingDialog.dismiss();
                        if (aBoolean) {
                            loadCaptchaImage(true);
                        } else {
                            sendSmsCode(verifyCode);
                        }
                    }
                });
    }

    /**
     * Fetches a math captcha image and shows it, creating the captcha dialog on first use and
     * reusing it afterwards by swapping the image and reshowing it if closed. showLoading is true
     * only for the request from requestImageCode; refreshes and retries pass false, so no loading
     * dialog appears over the captcha.
     */
    public final void loadCaptchaImage(boolean showLoading) {
        LoadingDialog loadingDialog = null;
        if (showLoading) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show("获取中...");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("captchaType", "math");
        params.put("color", "yellow");
        // Copied into an effectively final local so the callback can reference it; null means
        // there is no loading dialog to dismiss.
        LoadingDialog finalLoadingDialog = loadingDialog;
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/user/captchaImage",
                params,
                new RequestCallback<Map<String, Object>>(this) {
                    @Override
                    public void onFailure(int responseCode, int statusCode, String toastMessage, String dialogMessage) {
                        super.onFailure(responseCode, statusCode, toastMessage, dialogMessage);
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                        showToast(toastMessage);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> stringObjectMap) {
                        if (finalLoadingDialog != null) {
                            finalLoadingDialog.dismiss();
                        }
                        captchaImage = (String) stringObjectMap.get("img");
                        if (captchaDialog != null) {
                            captchaDialog.setImage(captchaImage);
                            if (!captchaDialog.isShowing()) {
                                captchaDialog.show(captchaImage);
                            }
                        } else {
                            captchaDialog = new CaptchaDialog(DeleteAccountCheckActivity.this)
                                    .show(captchaImage)
                                    .setOnRefreshListener(() -> loadCaptchaImage(false))
                                    .setOnConfirmListener(verifyCode -> {
                                        DeleteAccountCheckActivity.this.verifyCode = verifyCode;
                                        sendSmsCode(verifyCode);
                                    });
                        }
                    }

                });
    }

    /**
     * On failure, a new captcha image is loaded into the dialog so the user can retry with a fresh
     * one, and the server's message is preferred over the generic toast. On success, the captcha
     * dialog closes and the countdown starts from 60.
     */
    public final void sendSmsCode(String verifyCode) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("获取中...");
        Map<String, Object> params = new HashMap<>(1);
        params.put("verifyCode", verifyCode);
        HttpRequester.getInstance().get(ApiConfig.a + "/app/user/Logout/sendCodeV2",
                params,
                new RequestCallback3<BCD<String>>(this) {
                    @Override
                    public void onFailure(int responseCode, int statusCode, String toastMessage, BCD<String> bcd) {
                        super.onFailure(responseCode, statusCode, toastMessage, bcd);
                        loadCaptchaImage(false);
                        showToast(bcd != null ? bcd.getMessage() : toastMessage);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BCD<String> stringBCD) {
                        if (captchaDialog != null) {
                            captchaDialog.dismiss();
                        }
                        loadingDialog.dismiss();
                        // The button stays disabled until countdownTask reaches zero.
                        sendCodeButton.setEnabled(false);
                        countdown = 60L;
                        // 开始倒计时
                        handler.post(countdownTask);
                    }
                });
    }

    /**
     * Posts the single code or password entry. Success forwards type and changeType, so the
     * confirmation screen can send them back here if the server asks for re-verification.
     */
    public final void verifyAccount(Map<String, Object> params) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show(getString(StringRes.loading));
        HttpRequester.getInstance().postJson(ApiConfig.a + "/app/user/checkAccount",
                params,
                new RequestCallback3<BCD<Object>>(this) {
                    @Override
                    public void onFailure(int responseCode, int statusCode, String toastMessage, BCD<Object> objectBCD) {
                        super.onFailure(responseCode, statusCode, toastMessage, objectBCD);
                        loadingDialog.dismiss();
                        showToast(objectBCD != null ? objectBCD.getMessage() : toastMessage);
                    }

                    @Override
                    public void onSuccess(BCD<Object> objectBCD) {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), DeleteAccountSubmitActivity.class);
                        intent.putExtra("change_type", changeType);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                });
    }

    /**
     * The handler and countdown drive a once-per-second tick on the thread that created the
     * activity. sendSmsCode resets countdown to 60 before posting the first tick.
     */
    public final Handler handler = new Handler();
    public long countdown = 60L;
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The decrement happens before display, so the first tick shows 59 at once. The 60th
            // tick, about 59 seconds later, reaches 0, re-enables the button and stops
            // rescheduling.
            countdown--;
            if (countdown <= 0) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("重新发送");
                sendCodeButton.setTextColor(Color.parseColor("#FF8B00"));
            } else {
                sendCodeButton.setText(String.format("重新发送(%ss)", countdown));
                sendCodeButton.setTextColor(Color.parseColor("#666666"));
                handler.postDelayed(this, 1000);
            }
        }
    };

}
