/*
 * Turns a login response string into a saved user and reports each failure as a toast.
 * JSON-looking text is parsed by swap, checked, then saved through UserManager. The login call
 * returns true only when the save succeeds.
 */
package com.briterel.aa.entry;

import com.briterel.aa.data.UserManager;
import com.briterel.aa.ui.BaseActivity;

import unnamed.JsonUtils;

public class LoginCheck {
    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private LoginCheck() {
    }

    public static boolean login(BaseActivity activity, String result) {
        boolean login = false;
        // Result must not be null, because startsWith would throw on it. Any non-JSON text is
        // shown to the user as the error message.
        if (result.startsWith("{")) {
            User2 value = swap(result);
            if (value == null) {
                activity.showToast("数据转换异常");
            } else {
                if (value.check()) {
                    if (UserManager.getInstance().saveUser(value)) {
                        login = true;
                    } else {
                        activity.showToast("无法缓存用户数据");
                    }
                } else {
                    activity.showToast("数据异常登录失败");
                }
            }
        } else {
            activity.showToast(result);
        }
        return login;
    }

    /**
     * Returns null on any parse exception after printing the stack trace; login turns that null
     * into a toast.
     */
    private static User2 swap(String result) {
        try {
           return JsonUtils.getInstance().fromJson(result, User2.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
