/*
 * Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth), which is not served. See
 * PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One result of the SDK: {code, msg, token, vendorName}, handed to the listener as JSON text. */
public class TokenRet {
    private String code;
    private String msg;
    private String token;
    private String vendorName;

    public TokenRet() {
    }

    public TokenRet(String code, String msg, String token, String vendorName) {
        this.code = code;
        this.msg = msg;
        this.token = token;
        this.vendorName = vendorName;
    }

    /** Parses the JSON text a listener receives; unknown fields are ignored. */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new TokenRet(object.optString("code", null), object.optString("msg", null),
                    object.optString("token", null), object.optString("vendorName", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            if (token != null) object.put("token", token);
            if (vendorName != null) object.put("vendorName", vendorName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getVendorName() {
        return vendorName;
    }
}
