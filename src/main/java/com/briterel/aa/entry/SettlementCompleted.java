/*
 * Holds completed settlements as a page of Product records, each with its Item lines. check() at
 * the top requires both the page object and its records list, and each level passes itself to
 * ParentHelper in setParent.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class SettlementCompleted implements CheckableBean {
    public PageInfo policyList;

    @Override
    public boolean check() {
        // The && avoids calling check() on a null policyList and fails at once instead.
        return policyList != null && policyList.check();
    }

    @Override
    public void setParent(Object object) {
        ParentHelper.attachParent(this, object);
    }

    public static class PageInfo implements CheckableBean {
        public List<Product> records;

        @Override
        public void setParent(Object object) {
            ParentHelper.attachParent(this, object);
        }

        @Override
        public boolean check() {
            // An empty records list still passes.
            return records != null;
        }
    }

    public static class Product {
        public String activityAwardType;
        public int isIncludeAddition;
        /**
         * Money amounts here are floats, so they default to 0 when missing.
         */
        public float fee;//保费
        public float income;
        public String insuranceName;//险种名称
        public int mechanLevel;
        public String mechanName;//公司名称
        public String payTime;//支付时间
        public float policyIncomes;
        public int policyStatus;
        public String policyerName;//投保人名称
        public String productName;//产品名称
        /**
         * Not covered by any check(), so it can be null even when check() passes.
         */
        public List<Item> productList;
    }

    public static class Item {
        public String activityName;//活动名称
        public float fee;//保费
        public float income;
        public float policyIncomes;
        public String productName;//产品名称
        /**
         * The subsidy values are strings, while the other amounts are floats.
         */
        public String subsidyCommission;
        public String subsidyIncomes;
    }
}
