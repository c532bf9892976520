package com.qiyukf.unicorn.api;

/**
 * Stand-in for the Qiyu (customer-service chat) SDK, which is not served: where a consultation
 * was started from (page URI, page title, free text for the agent).
 */
public class ConsultSource {
    public final String sourceUri;
    public final String sourceTitle;
    public final String custom;

    public ConsultSource(String sourceUri, String sourceTitle, String custom) {
        this.sourceUri = sourceUri;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}
