/*
 * Describes another product list entry with public string fields for company, cover, title, counts
 * and status. The nested ProductData wraps a List of these in BCD with a total. It overrides only
 * setParent, so its check() is whatever BCD provides.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentHelper;

public class ProductListBean2 {
    public String companyIcon;
    public String companyName;
    public String description;
    public String lastNum;
    public String mobileCover;
    public String productName;
    public String title;
    public String titleLabel;
    public String totalNum;
    public String useNum;
    public String hesitateTime;
    public String isGift;
    /**
     * The only int field, so a missing value reads as 0, whereas the string fields read as null.
     */
    public int isOpen;
    public String feature;
    public String goodness;
    public String productCode;
    public String mobileBanner;
    public String url;

    public String status;
    public String publishStatus;

    /**
     * Unlike ProductListBean.ProductData, it does not add a data != null test to check().
     */
    public static class ProductData extends BCD<List<ProductListBean2>> {
        public int total;

        @Override
        public void setParent(Object object) {
            ParentHelper.attachParent(this, object);
        }
    }
}
