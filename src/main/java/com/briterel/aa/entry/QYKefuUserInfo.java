package com.briterel.aa.entry;

/**
 * One item of the user data handed to the customer-service chat (YSFUserInfo.data, a JSON list):
 * key, value and, when given, whether the chat hides the value from the agent.
 */
public class QYKefuUserInfo {
    public String key;
    public String value;
    public Boolean hidden;

    public QYKefuUserInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public QYKefuUserInfo(String key, String value, boolean hidden) {
        this.key = key;
        this.value = value;
        this.hidden = hidden;
    }
}
