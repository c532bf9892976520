/*
 * Sets a new password with two fields, new and confirm, and does not ask for the old one. The back
 * key is ignored, so the screen closes only through finish() after a successful change. When
 * launched with launch_from equal to 1, it first sends a silent-auth GET. After the change
 * succeeds, it marks the stored user as no longer on first login and, for that launch mode, opens
 * MainActivity with the incoming extras.
 */
package com.briterel.aa.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.SilentAuth;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.IntentDataHelper;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.ValidateUtils;

public class ModifyPwdActivity2 extends BaseActivity implements View.OnClickListener {

	private EditText pwdEdit;
	private EditText confirmEdit;
	private View submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_modify_pwd2);
		initViews();

		// The extra defaults to 0, so the silent-auth call runs only when a caller passes exactly
		// 1.
		if (getIntent().getIntExtra("launch_from", 0) == 1) {
			requestSilentAuth();
		}
	}

	/**
	 * Swallows the back key without calling super, so the user cannot leave before submitting.
	 */
	@Override
	public void onBackPressed() {
		// 忽略返回键
	}

	/**
	 * Sends a GET with no parameters. On success it only dismisses the dialog and ignores the
	 * result. On failure it shows msg.
	 */
	private void requestSilentAuth() {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show("");
		HttpRequester.getInstance().get(ApiConfig.a + "/app/content/slient", null, new RequestCallback<SilentAuth>(this) {
			@Override
			public void onFailure(int bizCode, int code, String msg, String xx) {
				super.onFailure(bizCode, code, msg, xx);
				dialog.dismiss();
				ModifyPwdActivity2.this.showToast(msg);
			}

			@Override
			public void onSuccess(SilentAuth silentAuth) {
				dialog.dismiss();
			}
		});
	}

	private void initViews() {
		setHeaderTitle("修改密码");
		pwdEdit = findViewById(IdRes.et_pwd_1);
		confirmEdit = findViewById(IdRes.et_pwd_2);
		submitButton = findViewById(IdRes.submitButton);

		// The button starts in its pale color with no click listener, and becomes active only
		// through the watcher below.
		Drawable background = submitButton.getBackground();
		if (background instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) background;
			gradientDrawable.setColor(Color.parseColor("#AAC6FF"));
		}

		pwdEdit.addTextChangedListener(passwordWatcher);
		confirmEdit.addTextChangedListener(passwordWatcher);

	}


	private final TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Both fields must be non-empty for the button to turn orange and receive this
			// activity as its listener.
			if (pwdEdit.length() > 0 && confirmEdit.length() > 0) {

				Drawable background = submitButton.getBackground();

				if (background instanceof GradientDrawable) {
					GradientDrawable gradientDrawable = (GradientDrawable) background;
					gradientDrawable.setColor(Color.parseColor("#FF8B00"));
				}
				submitButton.setOnClickListener(ModifyPwdActivity2.this);

			} else {
				Drawable background = submitButton.getBackground();

				if (background instanceof GradientDrawable) {
					GradientDrawable gradientDrawable = (GradientDrawable) background;
					gradientDrawable.setColor(Color.parseColor("#AAC6FF"));
				}
				submitButton.setOnClickListener(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View view) {
		// Acts only on the submit button, since this activity is the listener the watcher
		// attaches.
		if (view == submitButton) {
			String password = pwdEdit.getText().toString();
			String confirmPassword = confirmEdit.getText().toString();
			hideSoftInput(view);

			if (TextUtils.isEmpty(password)) {
				showToast("请输入新密码");
				return;
			}

			if (TextUtils.isEmpty(confirmPassword)) {
				showToast("请输入确认密码");
				return;
			}

			// Here the equality check runs before the format rule, and the format rule is applied
			// to password.
			if (!TextUtils.equals(confirmPassword, password)) {
				showToast("确认密码与新密码不一致");
				return;
			}

			if (!ValidateUtils.isValidPassword(password)) {
				showToast("密码格式不正确，请按要求设置");
				return;
			}

			final LoadingDialog dialog = new LoadingDialog(this);
			dialog.show("修改中...");
			Map<String, String> params = new HashMap<>();
			// Only one "password" field is sent, and it holds the confirmed value.
			params.put("password", confirmPassword);

			HttpRequester.getInstance().post(ApiConfig.a + "/app/userBase/modifyPassword", params, new RequestCallback<String>(this) {
				@Override
				public void onFailure(int bizCode, int code, String msg, String xx) {
					super.onFailure(bizCode, code, msg, xx);
					dialog.dismiss();
					ModifyPwdActivity2.this.showToast(msg);
				}

				@Override
				public void onSuccess(String data) {
					dialog.dismiss();

					// Sets firstLogin to "0" on the copy returned by clone() and saves it.
					// RESULT_OK is set only when saveUser reports success, but the activity
					// finishes either way.
					User2 user = UserManager.getInstance().getUser().clone();
					user.setFirstLogin("0");
					if (UserManager.getInstance().saveUser(user)) {
						setResult(RESULT_OK);
					}

					// launch_from 为 1 时，修改成功后进入主页
					if (getIntent().getIntExtra("launch_from", 0) == 1) {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						// Carries the launching intent's extras over to MainActivity.
						IntentDataHelper.getInstance().copyExtras(getIntent(), intent);
						startActivity(intent);
					}

					finish();
				}
			});

		}
	}
}
