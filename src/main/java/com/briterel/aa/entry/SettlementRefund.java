/*
 * Holds a settlement summary made of string totals and a page of policy records. Each Product
 * record can carry a list of Item entries. Validation runs top-down through check(), which passes
 * only when policyList and its records list are both present. Product and Item implement no check,
 * so their contents are never validated.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class SettlementRefund implements CheckableBean {

    public PageInfo policyList;
    public String totalFee;
    public String totalIncomes;
    public String totalNum;
    public String totalPolicyIncomes;

    @Override
    public boolean check() {
        // The null guard must come first. PageInfo.check() then requires a non-null records list,
        // which may still be empty.
        return policyList != null && policyList.check();
    }

    @Override
    public void setParent(Object p) {
        // Parent wiring is left to ParentHelper, and the nested PageInfo does the same for itself.
        ParentHelper.attachParent(this, p);
    }

    public static class PageInfo implements CheckableBean {
        public List<Product> records;

        @Override
        public boolean check() {
            // An empty records list passes here, and only a null list fails.
            return records != null;
        }

        @Override
        public void setParent(Object p) {
            ParentHelper.attachParent(this, p);
        }
    }

    public static class Product {
        public String insuranceName;
        public String mechanLevel;
        public String mechanName;
        public String policyNo;
        public int policyStatus;
        public String policyerName;
        public String fee;
        public String payTime;
        public float income;
        public float policyIncomes;
        public String commission;
        public String subsidyCommission;
        public String totalFee;
        public String totalIncomes;
        public String totalNum;
        public String totalPolicyIncomes;

        /**
         * isIncludeAddition is kept as a string, and productList holds the Item entries nested
         * under this record.
         */
        public String isIncludeAddition;
        public List<Item> productList;
        public String productName;
    }

    public static class Item {
        public String activityName;
        public String additionPolicyId;
        public String commission;
        public String fee;
        public float income;
        public String lastBalanceDate;
        public float policyIncomes;
        public String policyStatus;
        public String productName;
        public String subsidyCommission;

        public String subsidyIncomes;
    }
}
