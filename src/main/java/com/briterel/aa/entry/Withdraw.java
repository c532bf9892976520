/*
 * Carries a withdrawal record: audit fields and a time-range filter as strings, a keyword and
 * three URL slots, plus income and cash amounts as double values. It has no behaviour of its own;
 * every field is public and is read or written directly.
 */
package com.briterel.aa.entry;

public class Withdraw {
    public String id;

    public String enable;

    /**
     * 开始时间
     */
    public String createTimeStart;

    /**
     * 结束时间
     */
    public String createTimeEnd;

    /**
     *创建时间
     */
    public String createTime;

    /**
     *创建者
     */
    public String createBy;

    /**
     *更新时间
     */
    public String updateTime;

    /**
     *更新人
     */
    public String updateBy;

    /**
     *备注
     */
    public String remark;

    public String keyword;

    public String url;

    public String url1;

    public String url2;

    public String mechanId;

    public double allIncome;
    public double canWithdraw;
    public double validCashPostal;
    public double allCashPostal;
    public double cashingPostal;
    public double successCashAmount;
    public double waitValidMoney;
    public double waitSettle;
    public double waitSend;
    public double send;
}
