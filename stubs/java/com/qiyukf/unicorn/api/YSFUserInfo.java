package com.qiyukf.unicorn.api;

/**
 * Stand-in for the Qiyu (customer-service chat) SDK, which is not served: the user shown to the
 * service agent, an id and a JSON list of profile items.
 */
public class YSFUserInfo {
    public String userId;
    public String data;
}
