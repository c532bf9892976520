/*
 * Holds withdrawal history: three summary amounts as strings and a Data page of Item records.
 * check() passes only when pageData and its records list are both non-null.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class SettlementHistory implements CheckableBean {
    public String allCashAmount;//总提现金额
    public String cashingAmount;//提现中的金额
    public Data pageData;
    public String successCashAmount;//总提现成功金额

    @Override
    public boolean check() {
        // The second test runs only after pageData is known to be non-null.
        return pageData != null && pageData.check();
    }

    @Override
    public void setParent(Object object) {
        ParentHelper.attachParent(this, object);
    }

    public static class Data implements CheckableBean {
        public List<Item> records;
        /**
         * A String, so any arithmetic with it requires parsing.
         */
        public String total;//总数

        @Override
        public boolean check() {
            return records != null;
        }

        @Override
        public void setParent(Object object) {
            ParentHelper.attachParent(this, object);
        }
    }

    public static class Item {
        public String cashAmount;//提现金额
        /**
         * An int status code that defaults to 0 when missing.
         */
        public int cashStatus;//提现状态
        public String checkTime;//审核时间
        public String createTime;//申请时间
        public String failMsg;//失败原因
    }

}
