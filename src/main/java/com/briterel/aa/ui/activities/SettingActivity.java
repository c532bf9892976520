/*
 * Settings menu: onCreate gives eight rows one shared click listener, and onClick opens the screen
 * that matches the tapped row's id. The phone row's text and the mode passed to the phone screen
 * both come from hasMobile, which asks UserManager whether the current user has a non-empty mobile
 * number.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briterel.aa.R;
import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.User2;
import com.briterel.aa.ui.BaseActivity;

/**
 * Settings of the Mine tab: the account screens (phone, password, real name, certificate number),
 * the message notice settings and feedback, deleting the account and logging out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initSimpleHeader(getString(R.string.setting_title));
        phoneRow = findViewById(R.id.setting_phone);
        // Every id here must also be handled in onClick; an id listed here but not there does
        // nothing when tapped.
        int[] rows = {R.id.setting_phone, R.id.setting_password, R.id.setting_real_name, R.id.setting_certificate_no,
                R.id.setting_message_notice, R.id.setting_feedback, R.id.setting_delete_account, R.id.setting_logout};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume rather than once in onCreate, so the label matches the user
        // UserManager holds each time the screen returns to the front.
        phoneRow.setText(hasMobile() ? R.string.setting_change_phone : R.string.setting_bind_phone);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_phone) {
            // ChangePhoneActivity: type 1 changes the number, 0 binds one.
            startActivity(new Intent(this, ChangePhoneActivity.class).putExtra("type", hasMobile() ? 1 : 0));
        } else if (id == R.id.setting_password) {
            startActivity(new Intent(this, ModifyPwdActivity.class));
        } else if (id == R.id.setting_real_name) {
            startActivity(new Intent(this, UserRealNameActivity.class));
        } else if (id == R.id.setting_certificate_no) {
            startActivity(new Intent(this, UserCertificateNoActivity.class));
        } else if (id == R.id.setting_message_notice) {
            startActivity(new Intent(this, MessageSettingActivity.class));
        } else if (id == R.id.setting_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.setting_delete_account) {
            startActivity(new Intent(this, DeleteAccountActivity.class));
        } else if (id == R.id.setting_logout) {
            startActivity(new Intent(this, LogoutActivity.class));
        }
    }

    private boolean hasMobile() {
        User2 user = UserManager.getInstance().getUser();
        // A missing user counts the same as a user without a number, so the row then offers
        // binding a phone.
        return user != null && !TextUtils.isEmpty(user.getMobile());
    }
}
