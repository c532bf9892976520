package com.briterel.aa.entry;

/**
 * A user's do-not-disturb record (/app/mechan/msgNoticeConfig). Each flag is 1 when that kind of
 * notice is turned off, 0 otherwise.
 */
public class NotifyConfig {
    public int closeOrderNotice;
    public int closeSubscribeNotice;
    public int closeWorkOrderNotice;
    public int closeGoodsNotice;
    public int closeSystemNotice;
    public int receiptRevisitNotice;
    public String id;
    public String mechanUserId;
}
