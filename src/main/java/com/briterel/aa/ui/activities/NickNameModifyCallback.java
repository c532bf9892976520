/*
 * Handles the server reply to a nickname change sent from UserInfoDetailActivity's nickname
 * dialog. Failure shows the server message, or the plain message when there is no parsed reply,
 * and closes the loading dialog. Success closes it, stores the new nickname on the saved user and
 * writes it into the activity's name row.
 */
package com.briterel.aa.ui.activities;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.entry.BCD;
import com.briterel.aa.entry.User2;
import com.briterel.aa.http.RequestCallback3;

import unnamed.LoadingDialog;

class NickNameModifyCallback extends RequestCallback3<BCD<Object>> {

    /**
     * The trimmed, non-empty name that was sent; it reaches the stored user and the view only
     * after success.
     */
    final String nickName;

    final LoadingDialog loadingDialog;

    final UserInfoDetailActivity activity;

    NickNameModifyCallback(UserInfoDetailActivity activity, String nickName, LoadingDialog loadingDialog) {
        super(activity);
        this.activity = activity;
        this.nickName = nickName;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onFailure(int responseCode, int errorCode, String message, BCD<Object> response) {
        super.onFailure(responseCode, errorCode, message, response);
        activity.showToast(response != null ? response.getMessage() : message);
        loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(BCD<Object> response) {
        super.onSuccess(response);
        loadingDialog.dismiss();
        activity.showToast("修改成功");
        User2 user = UserManager.getInstance().getUser();
        if (user != null) {
            user.setNickName(nickName);
            UserManager.getInstance().saveUser(user);
        }
        activity.mName.setText(nickName);
    }
}
