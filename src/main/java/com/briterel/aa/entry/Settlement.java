package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentBinder;
import unnamed.Checkable;

public class Settlement implements Checkable {
    public List<Item> pageData;
    public String totalRealIncomes;

    /**
     * Passes when pageData is non-null, even if it is empty. totalRealIncomes is not checked.
     */
    @Override
    public boolean check() {
        return pageData != null;
    }

    @Override
    public void setParent(Object object) {
        ParentBinder.bindParent(this, object);
    }

    public static class Item {
        public String balanceDate;//结算时间
        public int balanceStatus;
        public String id;//id
        public String realIncomes;
        public int type;
    }
}
