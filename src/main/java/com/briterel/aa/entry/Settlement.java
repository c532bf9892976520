/*
 * Holds a page of settlement items with a total of real incomes. check() accepts it once the item
 * list exists.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class Settlement implements CheckableBean {
    public List<Item> pageData;
    public String totalRealIncomes;

    /**
     * Only pageData is tested, so an empty list passes and totalRealIncomes may be null.
     */
    @Override
    public boolean check() {
        return pageData != null;
    }

    @Override
    public void setParent(Object object) {
        ParentHelper.attachParent(this, object);
    }

    public static class Item {
        public String balanceDate;//结算时间
        public int balanceStatus;
        public String id;//id
        public String realIncomes;
        public int type;
    }
}
