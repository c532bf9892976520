package com.briterel.aa.entry;

/**
 * Holds a visitor-login reply: an allow-login flag and a token, both kept as strings just as
 * received, with plain getters and setters.
 */
public class VisitorBean {
    private String isAllowLogin;
    private String token;

    public String getIsAllowLogin() {
        return isAllowLogin;
    }

    public String getToken() {
        return token;
    }

    public void setIsAllowLogin(String isAllowLogin) {
        this.isAllowLogin = isAllowLogin;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
