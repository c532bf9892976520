/*
 * Public-field holder for a banner string and a list of Item image/link pairs, validated and
 * attached through CheckableBean.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class FN implements CheckableBean {
    public String banner;
    public List<Item> energizes;

    @Override
    public boolean check() {
        // A non-null empty list passes, and banner is not checked at all.
        return energizes != null;
    }

    @Override
    public void setParent(Object parent) {
        ParentHelper.attachParent(this, parent);
    }

    public static class Item {
        public String imageUrl;
        public String url;


    }
}
