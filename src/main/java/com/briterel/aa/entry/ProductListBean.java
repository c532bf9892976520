/*
 * Describes one product in a product list, mostly through getters over private fields, with a few
 * public fields and setters. getTotalCommission turns a missing commission into an empty string.
 * The nested ProductData wraps a List of these in BCD with a total, and its check() also requires
 * the list to be present. ActivityInfo carries the attached activity's commission, time range and
 * title.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.ParentHelper;

public class ProductListBean {
    private String companyName;
    private String productCode;
    private String productName;
    private String imageUrl;
    private int commissionNum;
    private int salesStatus;
    private int sourceType;
    /**
     * Public and without accessors; nothing here sets it.
     */
    public int lineCount;
    private String url;
    private String insureProfileUrl;
    /**
     * Most private fields have only a getter, so nothing here sets them.
     */
    private String productDescription;//产品说明

    /**
     * Public like lineCount, unlike most fields, and read or written directly.
     */
    public String dockChannel;
    public String sellType;
    private String supplierType;
    private String supplierName;
    private String productInformationUrl;
    private String titleLabel;
    private String isCollect;
    private String totalCommission;

    private ActivityInfo activityInfoVO;
    /**
     * A double. A missing value reads as 0.0, so it cannot be told apart from a real zero.
     */
    private double insureCost;

    /**
     * Kept as strings, so any numeric comparison must parse them first.
     */
    private String min;
    private String max;

    public ActivityInfo getActivityInfoVO() {
        return activityInfoVO;
    }

    public int getCommissionNum() {
        return commissionNum;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getInsureCost() {
        return insureCost;
    }

    public String getInsureProfileUrl() {
        return insureProfileUrl;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public String getMax() {
        return max;
    }

    public String getMin() {
        return min;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductInformationUrl() {
        return productInformationUrl;
    }

    public String getProductName() {
        return productName;
    }

    public int getSalesStatus() {
        return salesStatus;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public String getTitleLabel() {
        return titleLabel;
    }

    /**
     * Maps null to "", so callers get a non-null string. For example, an unset commission returns
     * "" and "12" returns "12".
     */
    public String getTotalCommission() {
        return totalCommission == null ? "" : totalCommission;
    }

    public String getUrl() {
        return url;
    }

    public void setInsureProfileUrl(String insureProfileUrl) {
        this.insureProfileUrl = insureProfileUrl;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public void setProductInformationUrl(String productInformationUrl) {
        this.productInformationUrl = productInformationUrl;
    }

    public void setSalesStatus(int salesStatus) {
        this.salesStatus = salesStatus;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public void setTotalCommission(String totalCommission) {
        this.totalCommission = totalCommission;
    }

    /**
     * Wraps a List of products in BCD, and total sits beside it.
     */
    public static class ProductData extends BCD<List<ProductListBean>> {
        public int total;

        @Override
        public boolean check() {
            // Passes only when BCD's own check passes and the inherited data list is non-null. The
            // && stops at the first false, so data is not tested when the base check already
            // fails.
            return super.check() && data != null;
        }

        @Override
        public void setParent(Object object) {
            ParentHelper.attachParent(this, object);
        }
    }

    //活动信息
    public static class ActivityInfo {
        public String commission;//佣金
        /**
         * An int here, while ProductRateDetail.ActivityInfo holds commissionNum as a String, so
         * the two types cannot be swapped.
         */
        public int commissionNum;
        public String endTime;
        public String startTime;
        public String title;
    }
}
