/*
 * Shows a change-password screen with old, new and confirm fields, and sends the change to the
 * server. One shared TextWatcher arms the submit button only while all three fields hold text, by
 * recoloring it and attaching this activity as its click listener. onClick then checks the input
 * in a fixed order, shows a loading dialog and posts the change. On success it opens
 * LogoutActivity. The three onEye handlers each switch one field between hidden and plain text and
 * swap its eye icon.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.briterel.aa.entry.BCD;
import com.briterel.aa.http.RequestCallback3;
import com.briterel.aa.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.DrawableRes;
import unnamed.HttpRequester;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LoadingDialog;
import unnamed.ValidateUtils;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText oldPwd;
	private EditText etNewPwd;
	private EditText etConfirmPwd;
	/**
	 * Each eye icon shows the visibility state of the field with the same position: old, new,
	 * confirm.
	 */
	private ImageView eye_old_1;
	private ImageView eye_new_2;
	private ImageView eye_confirm_3;
	private View btnSubmit;

	private void initViews() {
		initSimpleHeader("修改密码");
		oldPwd = (EditText) findViewById(IdRes.et_pwd_1);
		etNewPwd = (EditText) findViewById(IdRes.et_pwd_2);
		etConfirmPwd = (EditText) findViewById(IdRes.et_pwd_3);
		eye_old_1 = (ImageView) findViewById(IdRes.eye_old_1);
		eye_new_2 = (ImageView) findViewById(IdRes.eye_new_2);
		eye_confirm_3 = (ImageView) findViewById(IdRes.eye_confirm_3);
		btnSubmit = findViewById(IdRes.btn_submit);

		// The button starts pale with no click listener, so tapping it does nothing until the
		// watcher sees all three fields filled.
		Drawable background = btnSubmit.getBackground();
		if (background instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) background;
			gradientDrawable.setColor(Color.parseColor("#FEDCB2"));
		}

		// Because one watcher serves all three fields, an edit to any field re-checks the lengths
		// of all of them.
		oldPwd.addTextChangedListener(passwordWatcher);
		etNewPwd.addTextChangedListener(passwordWatcher);
		etConfirmPwd.addTextChangedListener(passwordWatcher);

	}


	private final TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Enabling works by attaching or removing the click listener. For example, clearing
			// the old password after filling all three turns the button pale again and sets its
			// listener to null.
			if (oldPwd.length() > 0 && etNewPwd.length() > 0 && etConfirmPwd.length() > 0) {

				Drawable background = btnSubmit.getBackground();

				if (background instanceof GradientDrawable) {
					GradientDrawable gradientDrawable = (GradientDrawable) background;
					gradientDrawable.setColor(Color.parseColor("#FF8B00"));
				}
				btnSubmit.setOnClickListener(ModifyPwdActivity.this);

			} else {
				Drawable background = btnSubmit.getBackground();

				if (background instanceof GradientDrawable) {
					GradientDrawable gradientDrawable = (GradientDrawable) background;
					gradientDrawable.setColor(Color.parseColor("#FEDCB2"));
				}
				btnSubmit.setOnClickListener(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View view) {
		// The local oldPwd hides the field of the same name, which is why the field is reached
		// through this.oldPwd.
		final String oldPwd = this.oldPwd.getText().toString();
		final String newPwd = etNewPwd.getText().toString();
		final String confirmPwd = etConfirmPwd.getText().toString();
		hideSoftInput(view);

		// Checks run in order, and the first one that fails shows a single toast and returns
		// before any request is made.
		if (TextUtils.isEmpty(oldPwd)) {
			showToast("请输入旧密码");
			return;
		}

		if (TextUtils.isEmpty(newPwd)) {
			showToast("请输入新密码");
			return;
		}

		if (TextUtils.isEmpty(confirmPwd)) {
			showToast("请输入确认密码");
			return;
		}

		// The format rule is applied to confirmPwd and runs before the equality check. So when the
		// confirmation both breaks the format rule and differs from the new password, the format
		// message is the one shown.
		if (!ValidateUtils.isValidPassword(confirmPwd)) {
			showToast("密码格式不正确，请按要求设置");
			return;
		}

		if (!TextUtils.equals(newPwd, confirmPwd)) {
			showToast("确认密码与新密码不一致");
			return;
		}

		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.show("修改中...");
		// newPassword and rePassword both take confirmPwd, which equals newPwd once the equality
		// check above has passed.
		Map<String, String> params = new HashMap<>();
		params.put("oldPassword", oldPwd);
		params.put("newPassword", confirmPwd);
		params.put("rePassword", confirmPwd);


		HttpRequester.getInstance().post(ApiConfig.a + "/app/userBase/modifyPassword", params, new RequestCallback3<BCD<Object>>(this) {
			@Override
			public void onFailure(int bizCode, int code, String msg, BCD<Object> xx) {
				super.onFailure(bizCode, code, msg, xx);
				dialog.dismiss();
				// Prefers the message carried in the parsed response body, and falls back to msg
				// when no body object was produced.
				ModifyPwdActivity.this.showToast(xx != null ? xx.getMessage() : msg);
			}

			@Override
			public void onSuccess(BCD<Object> data) {
				dialog.dismiss();
				// After a successful change it opens LogoutActivity with has_tips set to false.
				// This activity is not finished here.
				Intent intent = new Intent(ModifyPwdActivity.this, LogoutActivity.class);
				intent.putExtra("has_tips", false);
				ModifyPwdActivity.this.startActivity(intent);
				ModifyPwdActivity.this.showToast("修改成功");
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_modify_pwd);
		initViews();
	}


	/**
	 * The toggle tests identity against the HideReturnsTransformationMethod singleton. Any other
	 * method, including whatever the field starts with, counts as hidden, so the first tap reveals
	 * the text and shows the open-eye icon.
	 */
	public void onEye0(View view) {
		if (oldPwd.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
			oldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			eye_old_1.setImageResource(DrawableRes.ic_eye_open);
		} else {
			oldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eye_old_1.setImageResource(DrawableRes.ic_eye_close);
		}

		// Places the cursor at the end of the text after the transformation has been swapped.
		oldPwd.setSelection(oldPwd.length());

	}

	/**
	 * Same toggle as onEye0, applied to the new-password field and its icon.
	 */
	public void onEye1(View view) {
		if (etNewPwd.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
			etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			eye_new_2.setImageResource(DrawableRes.ic_eye_open);
		} else {
			etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eye_new_2.setImageResource(DrawableRes.ic_eye_close);
		}

		etNewPwd.setSelection(etNewPwd.length());

	}

	/**
	 * Same toggle as onEye0, applied to the confirm field and its icon.
	 */
	public void onEye2(View view) {
		if (etConfirmPwd.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
			etConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			eye_confirm_3.setImageResource(DrawableRes.ic_eye_open);
		} else {
			etConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eye_confirm_3.setImageResource(DrawableRes.ic_eye_close);
		}

		etConfirmPwd.setSelection(etConfirmPwd.length());

	}
}
