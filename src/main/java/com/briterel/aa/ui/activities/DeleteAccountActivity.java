/*
 * Shows the first screen of account deletion, where the user must tick an agreement box before the
 * submit button becomes active and opens the identity check screen. Tapping either the box or the
 * agreement text toggles the tick, and the button's background color and click listener change
 * with it. A local broadcast with the delete-account action finishes this screen, so later screens
 * can close the whole flow at once.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.data.ConfigUtils;
import com.briterel.aa.ui.BaseActivity;

import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.IntentDataHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
  申请 注销账号
 */
public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {

    public TextView agreementText;
    public View agreeCheckBox;
    public View submitButton;
    /**
     * Background of the submit button, recolored in place; the cast in onCreate expects the layout
     * to give that button a GradientDrawable.
     */
    public GradientDrawable buttonBackground;

    /**
     * Registered in onCreate and unregistered in onDestroy; only the delete-account action closes
     * the screen.
     */
    public BroadcastReceiver deleteAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lazhu.fqzl.ACTION_DELETE_ACCOUNT".equals(intent.getAction())) {
                DeleteAccountActivity.this.finish();
            }
        }
    };

    /**
     * Link style for the agreement title inside the text. A tap opens the configured redirect URL,
     * and drawing drops the underline and uses the same color as the enabled submit button.
     */
    public static class AgreementSpan extends ClickableSpan {

        public final Activity activity;

        public AgreementSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            IntentDataHelper.getInstance().openUrl(activity, ConfigUtils.redirectUrlType3);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#FF8B00"));
        }
    }

    @Override
    public void onClick(View v) {
        // The submit branch is only reachable while the box is ticked, because the button gets
        // this listener only in that state.
        if (v == submitButton) {
            DeleteAccountCheckActivity.launch(this);
        } else if (agreementText == v || agreeCheckBox == v) {
            // The state is flipped first and then read. Going from unticked to ticked enables the
            // button. Going from ticked to unticked detaches the listener and also clears
            // clickable, since setting a listener had made the view clickable.
            agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
            if (agreeCheckBox.isSelected()) {
                buttonBackground.setColor(Color.parseColor("#FF8B00"));
                submitButton.setOnClickListener(this);
            } else {
                buttonBackground.setColor(Color.parseColor("#FEDCB2"));
                submitButton.setOnClickListener(null);
                submitButton.setClickable(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_delete_account);
        initSimpleHeader("申请注销账号");
        agreementText = findViewById(IdRes.tv_agreement);
        agreeCheckBox = findViewById(IdRes.iv_agree);
        submitButton = findViewById(IdRes.btn_submit);
        buttonBackground = (GradientDrawable) submitButton.getBackground();
        // Starts in the unticked state: disabled color, box not selected, and the button not
        // clickable with no listener set.
        buttonBackground.setColor(Color.parseColor("#FEDCB2"));
        agreeCheckBox.setSelected(false);
        submitButton.setClickable(false);
        agreementText.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        SpannableStringBuilder spannableString = new SpannableStringBuilder("我已阅读并同意《注销协议》");
        // Indices 7 to 13 cover the last six characters of the thirteen-character text, the
        // bracketed agreement title, so only that part acts as a link.
        spannableString.setSpan(new AgreementSpan(this), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the span would be drawn but would not react to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lazhu.fqzl.ACTION_DELETE_ACCOUNT");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteAccountReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteAccountReceiver);
    }
}
